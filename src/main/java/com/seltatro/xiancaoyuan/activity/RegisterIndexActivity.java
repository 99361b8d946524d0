/*
 * Runs the first registration step: the user enters a phone number, asks the server for a
 * verification code, and then moves on to the account screen. A click on the code button checks
 * that the number is 11 characters long, starts the button's countdown and posts the number. A
 * successful reply sets codeSent. The next button then checks the inputs and passes the phone
 * number and code to MyregisterActivity.
 */
package com.seltatro.xiancaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.StringUtils;
import com.seltatro.xiancaoyuan.util.TimeButton;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterIndexActivity extends BaseActivity{

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regiayout);
		titleBar = (TitleBarView)findViewById(R.id.titleBar);
	    titleBar.setBackButton(true);
	    titleBar.setTitleText("注册");
	    phone_num = (EditText) findViewById(R.id.num);
	    auth_code = (EditText) findViewById(R.id.yanzhen_num);
	    bt = (TimeButton) findViewById(R.id.bt);
		bt.onCreate(savedInstanceState);
	}
	 private TitleBarView titleBar;
	 private EditText phone_num;
	 private EditText auth_code;
	 private TimeButton bt;
	 /**
	  * Set to true only when the send-code request returns state 0, and nothing here sets it back.
	  * The next step is refused until it is true.
	  */
	 private boolean codeSent;
	 String phone;
	 String et_code;
	 public void btnClick(View v) {
			switch (v.getId()) {
			case R.id.bt:
				String num = phone_num.getText().toString();
				// Only the length is checked here, so "1380013800a" passes and is sent. The digit
				// check happens only on the next button.
				if(num.length() !=11){
					toastMessage("手机号码为11位");
				}else{
					// The countdown is set up before the request goes out, with a length of 15 *
					// 1000 = 15000.
					bt.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(15 * 1000);
					GetAuthCode(num);
				}
				break;
			case R.id.next:
				phone = phone_num.getText().toString();
				et_code = auth_code.getText().toString();
				if(StringUtils.isEmpty(phone) || StringUtils.isEmpty(et_code)){
					toastMessage("请完善信息后提交");
				}else{
					if(phone.length() !=11){
						toastMessage("手机号码为11位");
					}else{
						try {
							// The parsed value is thrown away; the call only rejects non-digit
							// input. On failure the break leaves the switch, so no further checks
							// run.
							Long.parseLong(phone);
						} catch (Exception e) {
							toastMessage("手机号码为11为数字");
							break;
						}
						if(!codeSent){
							toastMessage("你还没有获取验证码，请点击获取验证码获取");
						}else{
							// The server checks the code when the account is created.
							if(et_code.length()!=6){
								toastMessage("验证码为6位数字");
							}else{
								// Only the code's length is checked; its characters are not.
								Intent intent = new Intent(this,MyregisterActivity.class);
								intent.putExtra("phone", phone);
								intent.putExtra("code", et_code);
								startActivity(intent);
							}
						}
					}
				}
			default:
				break;
			}
		}
	 
		
		/**
		 * Posts the phone number to HOST + "client_user/sendCodeOfReg". Whether the code was sent
		 * is reported only through the callback below.
		 */
		private void GetAuthCode(String num){
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("phone", num);
			String url = URLS.HOST+"client_user/sendCodeOfReg";
			
			HTTPUtils.getInstance(this).getHttp().send(
					HttpRequest.HttpMethod.POST, 
					url,rp,
					new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							// A reply with no "state" key makes getInt throw, which ends in the
							// generic failure toast.
							if(obj.getInt("state")==0){
								codeSent = true;
							}else{
								toastMessage(obj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toastMessage("验证码请求失败");
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Shows the network error text supplied by the HTTP library.
						toastMessage(msg);
					}
				});
		}
}
