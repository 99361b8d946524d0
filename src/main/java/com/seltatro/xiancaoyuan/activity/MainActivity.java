/*
 * Hosts five tab screens in one container and switches among them with a radio group by showing
 * one fragment and hiding the other four in a single transaction. The title text and the publish
 * button follow the checked tab and the stored login state. A text control toggles MySever by
 * starting it with a FLAG extra that alternates between 0 and 1. A receiver for the
 * close-system-dialogs broadcast is registered on each resume and unregistered on each pause, and
 * two back presses within two seconds stop the service and end the process.
 */
package com.seltatro.xiancaoyuan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.fragment.JieShaoFragent;
import com.seltatro.xiancaoyuan.fragment.NewsFragent;
import com.seltatro.xiancaoyuan.fragment.SetingFragent;
import com.seltatro.xiancaoyuan.fragment.ShiShiFragent;
import com.seltatro.xiancaoyuan.fragment.WenZhenFragent;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.CommandUtils;
import com.seltatro.xiancaoyuan.util.MyBroadcastReceiver;
import com.seltatro.xiancaoyuan.util.MySever;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	private TitleBarView titleBarView;
	private TextView tv_bo;
	private RadioGroup radiogroup;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * Kept as fields so that onResume-independent tab changes can show one of them and hide the
	 * other four by reference.
	 */
	private Fragment fragmentNews, fragmentJieshao, fragmentSetting,fragmentWhenzhen,fragmentShishi;
	/**
	 * Filled only on a fresh start, in the order news, jieshao, setting, shishi, whenzhen;
	 * addFragment reads restored fragments back by these same indexes, so the order must not
	 * change. After a restore the list stays empty.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ColumValue colum;
	/**
	 * Time of the last back press that showed the warning toast; starting at 0 makes the first
	 * press always count as "too long ago".
	 */
	private long exitTime = 0;
	public static int ScreenWidth;
	public static int ScreenHeight;
	/**
	 * Static and replaced on every register call, so it only ever refers to the receiver from the
	 * latest onResume.
	 */
	private static MyBroadcastReceiver mHomeKeyReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Read later by onResume and the tab listener for the login state.
		colum = new ColumValue(this);
		initContorl();
	     version();          
		radiogroup.setOnCheckedChangeListener(listener);
		// Must be set before addFragment, which uses it both to look for restored fragments and to
		// add new ones.
		manager = getSupportFragmentManager();
		addFragment();
	}
	/**
	 * Asks the Umeng update agent for an update check; setUpdateOnlyWifi(false) lets that check
	 * run on any network, not only Wi-Fi.
	 */
	private void version() {
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);		
	}

	/**
	 * Adds all five fragments to R.id.fragment_view in one commit and leaves only the news
	 * fragment visible, which matches the news tab as the starting tab. A recreated screen takes
	 * back the five that the manager restored, in the order they were added, with their state.
	 */
	private void addFragment() {
		List<Fragment> restored = manager.getFragments();
		// Exactly five restored fragments means the manager already re-added them, so adding again
		// would stack duplicates in the container; any other count builds a fresh set.
		if (restored.size() == 5) {
			fragmentNews = restored.get(0);
			fragmentJieshao = restored.get(1);
			fragmentSetting = restored.get(2);
			fragmentShishi = restored.get(3);
			fragmentWhenzhen = restored.get(4);
			return;
		}
		transaction = manager.beginTransaction();

		fragmentNews = new NewsFragent();
		fragmentJieshao = new JieShaoFragent();
		fragmentSetting = new SetingFragent();
		fragmentWhenzhen = new WenZhenFragent();
		fragmentShishi = new ShiShiFragent();
		fragments.add(fragmentNews);
		fragments.add(fragmentJieshao);
		fragments.add(fragmentSetting);
		fragments.add(fragmentShishi);
		fragments.add(fragmentWhenzhen);
		for (int i = 0; i < fragments.size(); i++) {
			transaction.add(R.id.fragment_view, fragments.get(i));
		}
		// Only news stays visible, so the first screen matches the news tab.
		transaction.hide(fragmentJieshao);
		transaction.hide(fragmentSetting);
		transaction.hide(fragmentShishi);
		transaction.hide(fragmentWhenzhen);
		transaction.commit();
	}

    /**
     * Playback toggle: 0 means the next tap sends FLAG 0 and then shows "暂停", 1 means it sends
     * FLAG 1 and then shows "播放".
     */
    int state=0;
	private void initContorl() {
	// A local ColumValue shadows the field; it is used only to record the screen height and width
	// taken from CommandUtils.
	ColumValue colum = new ColumValue(this);
	colum.setScreenHeight(CommandUtils.getScreenHeight(MainActivity.this));
	colum.setScreenWidth(CommandUtils.getScreenWidth(MainActivity.this));		
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		radiogroup = (RadioGroup) findViewById(R.id.radiogrop);
		tv_bo=(TextView)findViewById(R.id.bo);
		tv_bo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent service = new Intent(MainActivity.this, MySever.class);
				// Each tap starts the same service with a different FLAG and flips state; first
				// tap sends 0 and sets state 1, second sends 1 and sets state back to 0.
				switch (state) {
				case 0:
					service.putExtra("FLAG", 0);
					startService(service);
					state=1;
					tv_bo.setText("暂停");
					break;
				case 1:
					service.putExtra("FLAG",1);
					startService(service);
					state=0;
					tv_bo.setText("播放");
					break;
				}
			}
		});
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	registerHomeKeyReceiver(this);
    	// Recomputed from the stored login state on each resume: the publish button shows only
    	// when logged in and the wenzhen tab is checked; logged out, it is always hidden.
    	if (!colum.getIsLogin()) {
			titleBarView.setFaBuButton(false, null);
		} else {	
			if (radiogroup.getCheckedRadioButtonId()==R.id.rb_wenzhen) {
				titleBarView.setFaBuButton(true, null);
			} else {
				titleBarView.setFaBuButton(false, null);
			}					
		}
     }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Pairs with the register in onResume so the receiver is only active while this screen is
    	// in front.
    	unregisterHomeKeyReceiver(this);
    }
    
    @Override
    public void onBackPressed() {
    		// Trace: first press with exitTime 0 gives a huge gap, shows the toast and stores the
    		// time; a second press within 2000 ms finishes, stops MySever and exits the process; a
    		// press after 2000 ms restarts the cycle.
    		if (System.currentTimeMillis() - exitTime > 2000) {
			toastMessage("再点一次，退出仙草园");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
	    	Intent service = new Intent(MainActivity.this, MySever.class);
		      stopService(service);
			System.exit(0);
		}
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		// Stops MySever before the default key handling runs; every key, including this one, still
		// goes to super.
		case KeyEvent.KEYCODE_HOME:
			 Intent service = new Intent(MainActivity.this, MySever.class);
		      stopService(service);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A new transaction per change; each case shows one fragment and hides the other four,
			// so exactly one is visible. An unknown id commits an empty transaction.
			transaction = manager.beginTransaction();
			switch (checkedId) {
			case R.id.rb_news:
				titleBarView.setFaBuButton(false, null);
				titleBarView.setTitleText("新闻");
				transaction.show(fragmentNews);
				transaction.hide(fragmentJieshao);
				transaction.hide(fragmentSetting);
				transaction.hide(fragmentShishi);
				transaction.hide(fragmentWhenzhen);
				// The playback control is hidden whichever tab is chosen.
				tv_bo.setVisibility(View.GONE);
				break;
			case R.id.rb_wenzhen:
				titleBarView.setTitleText("问诊");
				// Same rule as onResume: the publish button appears on this tab only when the
				// stored login state is true.
				if (!colum.getIsLogin()) {
					titleBarView.setFaBuButton(false, null);
				} else {
					titleBarView.setFaBuButton(true, null);
				}
				transaction.show(fragmentWhenzhen);
				transaction.hide(fragmentNews);
				transaction.hide(fragmentSetting);
				transaction.hide(fragmentShishi);
				transaction.hide(fragmentJieshao);
				tv_bo.setVisibility(View.GONE);
				break;
			case R.id.rb_shishi:
				titleBarView.setFaBuButton(false, null);
				titleBarView.setTitleText("实时");
				transaction.show(fragmentShishi);
				transaction.hide(fragmentNews);
				transaction.hide(fragmentSetting);
				transaction.hide(fragmentJieshao);
				transaction.hide(fragmentWhenzhen);
				tv_bo.setVisibility(View.GONE);
				break;
			case R.id.rb_jieshao:
				titleBarView.setFaBuButton(false, null);
				titleBarView.setTitleText("介绍");
				transaction.show(fragmentJieshao);
				transaction.hide(fragmentNews);
				transaction.hide(fragmentSetting);
				transaction.hide(fragmentShishi);
				transaction.hide(fragmentWhenzhen);			
				tv_bo.setVisibility(View.GONE);
				break;
			case R.id.rb_seting:
				titleBarView.setFaBuButton(false, null);
				titleBarView.setTitleText("设置");
				transaction.show(fragmentSetting);
				transaction.hide(fragmentNews);
				transaction.hide(fragmentJieshao);
				transaction.hide(fragmentShishi);
				transaction.hide(fragmentWhenzhen);
				tv_bo.setVisibility(View.GONE);
				break;
			default:
				break;
			}		
			transaction.commit();
		}
	};
    private static void registerHomeKeyReceiver(Context context) {
    	// Each call makes a new receiver and overwrites the static field, filtering on
    	// ACTION_CLOSE_SYSTEM_DIALOGS.
    	mHomeKeyReceiver = new MyBroadcastReceiver();
	    final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
         
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }
             
    private static void unregisterHomeKeyReceiver(Context context) {
        // The null check covers a pause that comes before any register call.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }	
}
