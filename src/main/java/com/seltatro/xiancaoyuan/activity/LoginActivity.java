/*
 * Handles member login: it checks that both fields are non-blank, POSTs the phone and password to
 * the login URL, and on state 0 records the user's id, name, phone, password and avatar in
 * ColumValue, then closes the screen. While the request is in flight, the login button is
 * disabled, and it is re-enabled on every completion path. Two text watchers switch each field's
 * left icon between its selected and unselected drawable, depending on whether the field is empty.
 * A sliding switch stores a remember-password flag. onResume refills the stored phone number and,
 * only when that flag is set, the stored password. The register and chongzhi buttons open their
 * own screens.
 */
package com.seltatro.xiancaoyuan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.sliding.AbSlidingButton;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.StringUtils;
import com.seltatro.xiancaoyuan.widget.CustomProgressAlertDialog;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import org.json.JSONObject;

/**
 * 会员登录界面
 * 
 */
public class LoginActivity extends BaseActivity {
	private EditText usersEt;// 用户名编辑框
	private EditText passEt;// 密码编辑框
	private Button login;// 登录
	private Button register;
	private Button chongzhi;
	/**
	 * Its checked state mirrors the remember-password flag kept in colum.
	 */
	private AbSlidingButton huadong;// 自定义控件
	private ColumValue colum;// model

	private TitleBarView titleBar;// 自定义标题栏
	private LinearLayout loading;

	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The flag is written on every toggle, so the choice persists even if no login is
			// attempted.
			colum.setIsRemKey(isChecked);
		}
	};
	

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login:
				String usersname = usersEt.getText().toString();
				String password = passEt.getText().toString();
				// Blank is judged on the trimmed text, but the untrimmed values are sent; when
				// both fields are blank, only the account prompt appears because it is checked
				// first.
				if (usersname.trim().equals("") || password.trim().equals("")) {
					if (usersname.trim().equals("")) {
						toastMessage("请输入登录帐号");
					} else if (password.trim().equals("")) {
						toastMessage("请输入登录密码");
					}

				} else {
	
					try {
						RequestParams rp = new RequestParams();
						rp.addBodyParameter("phone", usersname);
						rp.addBodyParameter("pwd", password);
						// Declared final so the callback can reach it; it is dismissed in the
						// finally block of onSuccess.
						final CustomProgressAlertDialog cad = new CustomProgressAlertDialog(LoginActivity.this);
						HTTPUtils.getInstance(LoginActivity.this)
								.getHttp()
								.send(HttpRequest.HttpMethod.POST, URLS.LOGIN, rp,
										new RequestCallBack<String>() {
									
											@Override
											public void onStart() {
												super.onStart();
												// Disabling the button blocks repeat submissions
												// while this request is pending.
												login.setEnabled(false);
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												try {
													JSONObject jo = new JSONObject(
															responseInfo.result);
													// getInt throws if "state" is missing or not a
													// number, which lands in the catch below and shows
													// the exception message.
													int state = jo.getInt("state");
													if (state == 0) {
														// The fields below are stored one after another
														// after the login flag is set, so an exception on a
														// later key leaves the earlier values stored while
														// the catch shows the error.
														colum.setIsLogin(true);
														JSONObject object = jo
																.getJSONObject("content");
														colum.setUid(object
																.getString("id"));
														colum.setName(object
																.getString("name"));
														colum.setPhone(object
																.getString("phone"));
														// The password stored here comes from the server
														// reply, and onResume puts it back into the field
														// when remembering is on.
														colum.setPassword(object
																.getString("pwd"));
														// Only a non-empty avatar path is stored, prefixed
														// with the host; otherwise the previously stored
														// avatar is left as it was.
														if (!StringUtils
																.isEmpty(object
																		.getString("avatar"))) {
															colum.setAvatar(URLS.HOST
																	+ object.getString("avatar"));
														}
														toastMessage("登陆成功");
														finish();
													} else {
														toastMessage("账号或密码错误");
													}
												} catch (Exception e) {
													e.printStackTrace();
													toastMessage(e.getMessage());
												} finally {
													// This finally block runs for a success, a rejected
													// login and a parse error alike, so the button and
													// loading view are always restored after a reply.
													loading.setVisibility(View.GONE);
													login.setEnabled(true);
													cad.dismiss();
												}
											}
											@Override
											public void onFailure(
													HttpException error, String msg) {
												Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
												loading.setVisibility(View.GONE);
												login.setEnabled(true);
												
											}
										});
					} catch (Exception e) {
						e.printStackTrace();
						toastMessage("登录失败！");
						loading.setVisibility(View.GONE);
						login.setEnabled(true);
					}

				}

				break;
			case R.id.register:
				// 去注册
				Intent intent = new Intent(LoginActivity.this,
						RegisterIndexActivity.class);
				startActivity(intent);

				break;
			case R.id.chongzhi:
				Intent intent1 = new Intent(LoginActivity.this,
						ChongZhiActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
			}
		}
	};

	TextWatcher watcherusers = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// setCompoundDrawables uses the bounds set here rather than the drawable's own size,
			// so each icon is drawn in a 29-by-29 box from (1,1) to (30,30).
			if (!s.toString().equals("")) {
				Drawable image = getResources().getDrawable(
						R.drawable.user_selected);
				image.setBounds(1, 1, 30, 30);
				usersEt.setCompoundDrawables(image, null, null, null);
			} else {
				Drawable image = getResources().getDrawable(
						R.drawable.user_unselect);
				image.setBounds(1, 1, 30, 30);
				usersEt.setCompoundDrawables(image, null, null, null);
			}
		}
	};

	TextWatcher watcherpass = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// This is the same emptiness-to-icon rule as the account field, using the password
			// drawables.
			if (!s.toString().equals("")) {
				Drawable image = getResources().getDrawable(
						R.drawable.password_selected);
				image.setBounds(1, 1, 30, 30);
				passEt.setCompoundDrawables(image, null, null, null);
			} else {
				Drawable image = getResources().getDrawable(
						R.drawable.password_unselect);
				image.setBounds(1, 1, 30, 30);
				passEt.setCompoundDrawables(image, null, null, null);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		// colum must exist before initContorl, which reads the remember flag from it.
		colum = new ColumValue(this);
		initContorl();
	}

	private void initContorl() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("登录");

		usersEt = (EditText) findViewById(R.id.users_et);
		passEt = (EditText) findViewById(R.id.password_et);
		loading = (LinearLayout) findViewById(R.id.loading);
		usersEt.addTextChangedListener(watcherusers);
		passEt.addTextChangedListener(watcherpass);

		register = (Button) findViewById(R.id.register);
		chongzhi = (Button) findViewById(R.id.chongzhi);
		login = (Button) findViewById(R.id.login);

		login.setOnClickListener(listener);
		register.setOnClickListener(listener);
		chongzhi.setOnClickListener(listener);
		huadong = (AbSlidingButton) findViewById(R.id.huadong);
		huadong.setImageResource(R.drawable.btn_bottom, R.drawable.btn_frame,
				R.drawable.btn_mask, R.drawable.btn_unpressed,
				R.drawable.btn_pressed);
		// The stored flag is applied before the listener is attached, so this initial setChecked
		// does not write back through checkListener.
		huadong.setChecked(colum.getIsRemKey()); // 如果有保存原来的值赋值一下，否则默认为false
		huadong.setOnCheckedChangeListener(checkListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when returning from the register or chongzhi screens, so the stored
		// phone is refilled each time, with the cursor placed at its end.
		if(!StringUtils.isEmpty(colum.getPhone())){
			usersEt.setText(colum.getPhone());
			usersEt.setSelection(colum.getPhone().length());
		}
		if (colum.getIsRemKey() && !StringUtils.isEmpty(colum.getPassword())) {
			passEt.setText(colum.getPassword());
			passEt.setSelection(colum.getPassword().length());
		} else {
			// When remembering is off or no password is stored, the field is cleared, so turning
			// the switch off empties the password the next time the screen resumes.
			passEt.setText("");
			passEt.setSelection(0);
		}
	}
}
