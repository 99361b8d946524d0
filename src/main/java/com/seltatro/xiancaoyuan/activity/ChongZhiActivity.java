/*
 * Handles the first step of a password reset: the user enters an 11-digit phone number, requests
 * an SMS code, then passes the phone and typed code on to ChongzhiMiMaActivity. GetAuthCode posts
 * the number to the sendCodeOfReset endpoint and sets codeSent only when the reply's state is 0.
 * The next button continues only once codeSent is set and the typed code has six characters.
 */
package com.seltatro.xiancaoyuan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ChongZhiActivity extends BaseActivity{
	
	private TitleBarView titleBar;
	private EditText phone_num,auth_code;
	private TimeButton bt;
	private Button next;
	String code="";
	/**
	 * Set by GetAuthCode's success callback when state is 0, and never reset in this class.
	 */
	boolean codeSent;
	String phone;
	String et_code;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = (String) msg.obj;
				try {
					JSONArray jsonArray = new JSONObject(json).getJSONArray("content");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						code= object.optString("code");
						if (code.equals(auth_code.getText().toString())) {
							Intent intent = new Intent(ChongZhiActivity.this, MyregisterActivity.class);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regiayout);
		
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("重置密码");
		
		
		phone_num = (EditText)findViewById(R.id.num);
		auth_code = (EditText)findViewById(R.id.yanzhen_num);
		bt = (TimeButton) findViewById(R.id.bt);
		bt.onCreate(savedInstanceState);
		next = (Button) findViewById(R.id.next);
	}
	
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.bt:
			String num = phone_num.getText().toString();
			// Only the length is checked for the code request. The digits-only check happens on
			// the next button.
			if (num.length() != 11) {
				toastMessage("手机号码为11位");
				return;
			}
			// Sets the button's before and after texts ("tap to get code", "seconds until retry")
			// and a length of 1000 * 15 = 15000 before each request.
			bt.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
			.setLenght(1000 * 15);
			GetAuthCode(num);
			break;
		case R.id.next:
			phone = phone_num.getText().toString();
			et_code = auth_code.getText().toString();
			// The checks run in order, and each failure shows one toast and returns: an empty
			// field, a length other than 11, a number Long.parseLong rejects (such as
			// "1380013800a"), no code requested yet, or a code not six characters long.
			if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(et_code)) {
				toastMessage("请完善信息后提交");
				return;
			}else{
				if (phone.length() != 11) {
					toastMessage("手机号码为11位");
					return;
				}else {
					try {
						Long.parseLong(phone);
					} catch (Exception e) {
						toastMessage("手机号码为11位数字");
						return;
					}
					if (!codeSent) {
						toastMessage("你还没有获取验证码，请点击获取验证码获取");
						return;
					}else{
						// The server checks the code when the new password is sent.
						if (et_code.length() !=6) {
							toastMessage("验证码为6位数字");
						}else{
							Intent intent = new Intent(this, ChongzhiMiMaActivity.class);
							intent.putExtra("phone", phone);
							intent.putExtra("code", et_code);
							startActivity(intent);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void GetAuthCode(String num) {
		Log.i("tag", "result------------------->" + num);
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("phone", num);
		String url = URLS.HOST+"client_user/sendCodeOfReset";
		
		HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject obj;
				try {
					obj = new JSONObject(responseInfo.result);
					Log.i("tag", "result------------------->" + responseInfo.result);
					// A missing state key, or a non-zero state with no message key, makes getInt
					// or getString throw JSONException. That lands in the catch below and shows
					// the generic request-failed toast.
					if (obj.getInt("state")==0) {
						codeSent = true;
					}else {
						toastMessage(obj.getString("message"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					toastMessage("验证码请求失败");
				} 
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				toastMessage("验证码请求失败");
			}
		});
	}
}
