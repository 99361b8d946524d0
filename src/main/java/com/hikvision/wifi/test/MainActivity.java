/*
 * Runs a test screen that sends Wi-Fi credentials to nearby devices through
 * OneStepWifiConfigurationManager and lists the devices found afterwards. onCreate fills in the
 * current SSID, a default key, an interval of 100 and a lead count of 5, and builds the manager
 * with the gateway mask address. The start button calls startConfig and then startBonjour on a
 * worker thread. Status lines and discovery callbacks all reach the TextView through mHandler.
 * Cancel and onDestroy both stop configuration and discovery.
 */
package com.hikvision.wifi.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.wifi.configuration.BaseUtil;
import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.hikvision.wifi.configuration.OneStepWifiConfigurationManager;
import com.seltatro.xiancaoyuan.R;

public class MainActivity extends Activity implements DeviceDiscoveryListener{

	private static final String TAG = "MainActivity";
	
	private OneStepWifiConfigurationManager oneStepWifiConfigurationManager;
	
	private String maskIpAddress;
	private Button refreshBn,cancelBn;
	private Button bn;
	private int maskPort = 15000;
	
	private EditText ssidEdit = null;
	private EditText keyEdit = null;
	private EditText waitTime,frontCount;
	private TextView contentTextView = null;
	
	private static final String DEFAULT_KEY = "1234567890";
	
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it is bound to the main looper. Worker-thread results and discovery callbacks post here, so
	 * contentTextView is changed only on that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Appends msg.obj after a blank line, so the log grows downward. Any other what value
			// is ignored.
			case 1:
				String txt = contentTextView.getText().toString();
				txt += "\n" + "\n" + msg.obj;
				contentTextView.setText(txt);
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
		bn = (Button) findViewById(R.animator.fragment_pop_top_enter);
		bn.setOnClickListener(new MyClickListener());
		
		cancelBn = (Button) findViewById(R.animator.fragment_pop_top_exit);
		cancelBn.setOnClickListener(new CancelClickListener());
		// Cancel starts unclickable. The start and cancel buttons swap clickability when a run
		// begins and when it is cancelled.
		cancelBn.setClickable(false);
		
		refreshBn = (Button) findViewById(R.animator.fragment_top_enter);
		refreshBn.setOnClickListener(new RefreshClickListener());

		ssidEdit = (EditText) findViewById(R.animator.fragment_left_enter);
		keyEdit = (EditText) findViewById(R.animator.fragment_left_exit);
		waitTime = (EditText) findViewById(R.animator.fragment_pop_left_enter);
		
		String wifiSSID = BaseUtil.getWifiSSID(getApplicationContext());
		ssidEdit.setText(wifiSSID);
		keyEdit.setText(DEFAULT_KEY);
		waitTime.setText("100");
		
		frontCount = (EditText) findViewById(R.animator.fragment_pop_left_exit);
		frontCount.setText("5");
		
		contentTextView = (TextView) findViewById(R.animator.fragment_top_exit);
		
		maskIpAddress = BaseUtil.getMaskIpAddress(getApplicationContext());
		
		oneStepWifiConfigurationManager = new OneStepWifiConfigurationManager(this, maskIpAddress);
		oneStepWifiConfigurationManager.setDeviceDiscoveryListener(this);
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
			}
		}, 1000);
	}
	
	private void setUp() {
		if (oneStepWifiConfigurationManager != null) {
			oneStepWifiConfigurationManager.startBonjour();
			bn.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (oneStepWifiConfigurationManager != null) {
			oneStepWifiConfigurationManager.stopConfig();
			oneStepWifiConfigurationManager.stopBonjour();
		}
	}

	/**
	 * The text is handed to mHandler rather than written to the view directly, so the update runs
	 * on the main thread whichever thread calls this.
	 */
	@Override
	public void onDeviceLost(DeviceInfo deviceInfo) {
		Message msg = new Message();
		msg.what = 1;
	
		msg.obj = "lost device:\n" + deviceInfo.toString();
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDeviceFound(DeviceInfo deviceInfo) {
		Message msg = new Message();
		msg.what = 1;
	
		msg.obj = "find device:\n" + deviceInfo.toString();
		mHandler.sendMessage(msg);
	}
	
	private Toast mToast = null;
	/**
	 * Reuses one Toast: the first call creates it centred, and later calls only replace its text.
	 * Null or empty text, or a finishing activity, shows nothing.
	 */
	protected void showToast(String text) {
		if(!isFinishing() && text != null && !text.equals("")){

			if (null == mToast) {
				mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
				mToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				mToast.setText(text);
			}
			mToast.show();
		}
	}
	
	class RefreshClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			
			String wifiSSID = BaseUtil.getWifiSSID(getApplicationContext());
			ssidEdit.setText(wifiSSID);
			if(wifiSSID == null || wifiSSID.length() <= 0){
				showToast("SSID 获取为空，请连接无线WIFI");
			}
			
		}
	}
	
	class MyClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			contentTextView.setText("");
			
			final String ssidStr = ssidEdit.getText().toString();  //ssid
			final String keyStr = keyEdit.getText().toString();	  //key
			final String waitTimeStr = waitTime.getText().toString();
			final String frontCountStr = frontCount.getText().toString();
			
			// Only the SSID is required here. An empty key, interval or count still starts the
			// thread.
			if(ssidStr != null && ssidStr.length() != 0)
			{
				bn.setClickable(false);
				cancelBn.setClickable(true);
				
				Log.d(TAG, "" + ssidStr + " " + maskIpAddress);
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
					
						int waitTime = 50;
						int frontCount = 5;
						// Both parses share one try block. If the interval fails, the count is
						// never parsed, so "abc" and "8" give 50 and 5. A valid interval with a
						// bad count, such as "200" and "x", gives 200 and 5.
						try{
							waitTime = Integer.parseInt(waitTimeStr);
							frontCount = Integer.parseInt(frontCountStr);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						// Codes map to status lines. 2 means sending started and logs the gateway,
						// SSID, key, interval and lead count. 3 reports a parameter error, and 1
						// reports a send already in progress. Other values log nothing.
						int startSendConfigData = oneStepWifiConfigurationManager.startConfig(ssidStr, keyStr, frontCount, waitTime );
						if(startSendConfigData == 2){
							Message msg = new Message();
							msg.what = 1;
							
							msg.obj = "开始向网关地址: " + maskIpAddress + " 发送数据\n" + "ssid: " + ssidStr + "\n" + "key:" + keyStr + "\n" + "间隔:" + waitTime + "ms\n" + "前导包：" + frontCount + "个";
							mHandler.sendMessage(msg);
						}else if(startSendConfigData == 3){
							Message msg = new Message();
							msg.what = 1;
							
							msg.obj = "调用发送接口: 参数异常";
							mHandler.sendMessage(msg);
						}else if(startSendConfigData == 1){
							Message msg = new Message();
							msg.what = 1;
							
							msg.obj = "正在发送，请稍候...";
							mHandler.sendMessage(msg);
						}
						
						// Left before this point: stop what was started instead of looking for devices.
						if (isDestroyed()) {
							oneStepWifiConfigurationManager.stopConfig();
						} else {
							oneStepWifiConfigurationManager.startBonjour();
						}
					}
				}).start();
			}
			else
			{
				showToast("SSID 不能为空");
			}
		}
	}
	
	class CancelClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Reverses the state set when a run began: sending and discovery stop, start becomes
			// clickable again and cancel does not.
			oneStepWifiConfigurationManager.stopConfig();
			oneStepWifiConfigurationManager.stopBonjour();
			
			bn.setClickable(true);
			cancelBn.setClickable(false);
		}
	}
}
