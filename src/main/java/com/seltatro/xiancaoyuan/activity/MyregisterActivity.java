/*
 * Final registration step: takes the phone and code from the launching intent, reads a name and
 * password typed here, and posts all four to the register URL. A checkbox switches the password
 * field between masked and visible. A server state of 0 opens the login screen; any other state
 * shows the server's message, and a network error or unreadable reply shows a fixed failure toast.
 */
package com.seltatro.xiancaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyregisterActivity extends BaseActivity {
	private EditText pass, name;
	private CheckBox box;
	private Button regis;
	/**
	 * Both come from the launching intent and are sent unchanged; a missing extra leaves the value
	 * null.
	 */
	private String phone;
	private String code;
	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.re);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
		name = (EditText) findViewById(R.id.name);
		pass = (EditText) findViewById(R.id.pass);
		box = (CheckBox) findViewById(R.id.check);
		regis = (Button) findViewById(R.id.res);
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("注册");
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isCheced) {
				// Checked shows the password as plain text, unchecked masks it; each variation
				// needs the text class with it.
				if (isCheced) {
					pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				} else {
					pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				}
			}
		});
	}

	/**
	 * Only the view with id res sends a request, passing the current name and password text; any
	 * other id does nothing.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.res:
			regiter(this.name.getText().toString(), this.pass.getText()
					.toString());
			break;

		default:
			break;
		}
	}

	private void regiter(String name, String pass) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("phone", phone);
		rp.addBodyParameter("code", code);
		// The password travels under the key pwd, the name under name, beside the phone and code
		// from the intent.
		rp.addBodyParameter("pwd", pass);
		rp.addBodyParameter("name", name);

		String url = URLS.REGISITER;
		// The reply's state tells whether the account was made; a refusal shows the server's
		// message. This screen stays on the back stack after login opens.
		HTTPUtils.getInstance(this).getHttp()
				.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// getInt throws JSONException when state is absent or not numeric,
							// which lands in the catch and shows the generic failure toast.
							if (obj.getInt("state") == 0) {
								toastMessage("注册成功");
								Intent intent = new Intent(MyregisterActivity.this,
										LoginActivity.class);
								startActivity(intent);
							} else {
								toastMessage(obj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toastMessage("注册失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP errors give the same toast as an unreadable reply.
						toastMessage("注册失败");
					}
				});
	}
}
