package com.seltatro.xiancaoyuan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for ACTION_CLOSE_SYSTEM_DIALOGS: when the reason is the Home key
 * the music service stops, as MainActivity does for KEYCODE_HOME.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& "homekey".equals(intent.getStringExtra("reason"))) {
			context.stopService(new Intent(context, MySever.class));
		}
	}
}
