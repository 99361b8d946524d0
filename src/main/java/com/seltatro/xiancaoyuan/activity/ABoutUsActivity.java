/*
 * Shows the about screen: a title bar with a back button, and the app name followed by the
 * installed version name in the default layout's content text.
 */
package com.seltatro.xiancaoyuan.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

/**
 * 关于我们: the app's name and installed version.
 */
public class ABoutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which this screen calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_default);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("关于我们");
		// Stays empty if the package lookup fails, so the text is then just the app name and a
		// trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.content)).setText(getString(R.string.app_name) + " " + version);
	}
}
