package com.seltatro.xiancaoyuan.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens: a support FragmentActivity with a short toast helper.
 */
public class BaseActivity extends FragmentActivity {

	public void toastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
