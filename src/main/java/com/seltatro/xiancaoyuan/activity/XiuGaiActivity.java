/*
 * Changes the user's password. The checkbox toggles whether the new password is shown. The button
 * checks that both fields are filled, that the old password matches the one stored in ColumValue,
 * and that the new one has at least six characters, then posts id, new and old password. A JSON
 * state of 0 opens LoginActivity and closes this screen; other states, parse errors and network
 * failures only show a toast.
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
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.NetworkUtils;
import com.seltatro.xiancaoyuan.util.StringUtils;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息，修改密码
 *
 */
public class XiuGaiActivity extends BaseActivity {

	/**
	 * jiuPass holds the old password, which is compared locally before any request and is also
	 * sent as "pwd".
	 */
	private TextView jiuPass;
	private TextView newPass;
	private Button xiugai;
	private TitleBarView titleBar;
	private ColumValue value;
	private CheckBox box;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiugai_layout);
		value=new ColumValue(this);
		jiuPass=(TextView) findViewById(R.id.pass);
		newPass=(TextView) findViewById(R.id.newpass);
		xiugai=(Button) findViewById(R.id.res);
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("修改密码");
		box=(CheckBox) findViewById(R.id.check);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheced) {
				if(isCheced){
					// Only the new-password field is toggled: the visible-password variation shows
					// its characters and the password variation masks them.
					newPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					newPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		xiugai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String jiuString=jiuPass.getText().toString();
				final String newString=newPass.getText().toString();
				if(StringUtils.isEmpty(jiuString)){
					toastMessage("请输入旧密码");
				}else if(StringUtils.isEmpty(newString)){
					toastMessage("请输入新密码");
				}else if(!jiuString.equals(value.getPassword())){
					toastMessage("旧密码错误，请重新输入");
				}else if(newString.length()<6){
					toastMessage("新密码小于6位");
				}else if(NetworkUtils.isNetworkAvailable(XiuGaiActivity.this)){
					RequestParams rp=new RequestParams();
					rp.addBodyParameter("id", value.getUid());
					rp.addBodyParameter("newpwd", newString);
					rp.addBodyParameter("pwd", jiuString);
					Log.i("tag", "uid="+value.getUid());
					String url=URLS.XIUGAI;
					Log.i("tag", URLS.XIUGAI);
					HTTPUtils.getInstance(XiuGaiActivity.this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							toastMessage("网络错误请重试");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("tag", responseInfo.result);
							try {
								JSONObject object=new JSONObject(responseInfo.result);
								if(object.getInt("state")==0){
									toastMessage("密码修改成功");
									// After success, the login screen is started and this activity
									// finished, so the user signs in again with the new password
									// and Back does not return here.
									Intent intent=new Intent(XiuGaiActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}else{
									toastMessage("网络错误请重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toastMessage("数据解析错误，请重试");
							}
						}
					});
				}else{
					toastMessage("网络连接失败，请检查您的网络连接");
				}
			}
		});
	}
}
