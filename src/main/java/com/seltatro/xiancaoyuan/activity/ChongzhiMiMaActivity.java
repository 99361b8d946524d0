/*
 * Handles the second step of a password reset: it receives the phone and code extras from
 * ChongZhiActivity, takes a new password and posts all three to URLS.CHONGZHI. A checkbox toggles
 * whether the password is shown. A reply with state 0 opens LoginActivity and finishes this
 * screen. Other states show the server's message, and network or parse problems each show their
 * own toast.
 */
package com.seltatro.xiancaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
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
import com.seltatro.xiancaoyuan.util.NetworkUtils;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChongzhiMiMaActivity extends BaseActivity {

	private CheckBox box;
	private TitleBarView titleBar;
	private EditText pass;
	private Button btn;
	private String phone, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chongz_layout);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		// Both extras are set by ChongZhiActivity's next button. They are read once here and sent
		// unchanged with every submit.
		code = intent.getStringExtra("code");
		initContor();
	}

	private void initContor() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("重置密码");

		box = (CheckBox) findViewById(R.id.check);
		btn = (Button) findViewById(R.id.res);
		pass = (EditText) findViewById(R.id.pass);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isCheced) {
				if (isCheced) {
					// TYPE_CLASS_TEXT has to be ORed with the variation, since a variation alone
					// does not select the text class. Checked shows the characters and unchecked
					// masks them.
					pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				} else {
					pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}

			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parameters are built before the network check, from the stored extras and
				// the password as currently typed.
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("phone", phone);
				rp.addBodyParameter("code", code);
				rp.addBodyParameter("pwd", pass.getText().toString());

				// With no network, nothing is sent and only the toast below appears.
				if (NetworkUtils.isNetworkAvailable(ChongzhiMiMaActivity.this)) {
					String url = URLS.CHONGZHI;

					HTTPUtils.getInstance(ChongzhiMiMaActivity.this)
							.getHttp().send(HttpRequest.HttpMethod.POST, url, rp,
									new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onFailure(HttpException error,
												String msg) {
											toastMessage("数据加载错误");
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											Log.i("tag", responseInfo.result);
											try {
												JSONObject obj = new JSONObject(
														responseInfo.result);
												if (obj.getInt("state") == 0) {
													toastMessage("密码重置成功");
													Intent intent = new Intent(
															ChongzhiMiMaActivity.this,
															LoginActivity.class);
													startActivity(intent);
													// finish removes this screen from the back stack
													// once the login screen has been started.
													finish();
												} else {
													// optString falls back to "network error, please
													// retry" when the reply has no message key. In
													// ChongZhiActivity, getString throws in that case
													// instead.
													toastMessage(obj.optString("message", "网络错误请重试"));

												}
											} catch (JSONException e) {
												e.printStackTrace();
												toastMessage("数据解析错误，请重试");
											}
										}
									});

				} else {
					toastMessage("请检查您的网络连接");

				}
			}
		});
	}
}
