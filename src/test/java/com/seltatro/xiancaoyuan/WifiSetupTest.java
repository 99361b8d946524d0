package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.wifi.configuration.OneStepWifiConfigurationManager;
import com.hikvision.wifi.test.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class WifiSetupTest extends AppTest {

	/** Connects to the network, or to none when ssid is null. */
	private static void connectTo(String ssid) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		if (ssid != null) {
			info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101A8C0; // 192.168.1.1
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	private static String output(MainActivity screen) {
		return ((TextView) screen.findViewById(R.animator.fragment_top_exit)).getText().toString();
	}

	@Test
	public void sendShowsWhatGoesToTheGatewayAndCancelLetsItSendAgain() throws Exception {
		connectTo("Farm");
		final MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Farm", ((EditText) screen.findViewById(R.animator.fragment_left_enter)).getText().toString());
		screen.findViewById(R.animator.fragment_pop_top_enter).performClick();
		waitUntil(() -> !output(screen).isEmpty());
		assertEquals("\n\n开始向网关地址: 192.168.1.1 发送数据\nssid: Farm\nkey:1234567890\n间隔:100ms\n前导包：5个",
				output(screen));
		View send = screen.findViewById(R.animator.fragment_pop_top_enter);
		View cancel = screen.findViewById(R.animator.fragment_pop_top_exit);
		assertFalse(send.isClickable());
		assertTrue(cancel.isClickable());
		cancel.performClick();
		assertTrue(send.isClickable());
		assertFalse(cancel.isClickable());
		send.performClick();
		waitUntil(() -> !output(screen).isEmpty());
		assertTrue(output(screen).contains("开始向网关地址"));
	}

	@Test
	public void leavingTheScreenStopsSendingAndLooking() throws Exception {
		connectTo("Farm");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		OneStepWifiConfigurationManager manager = ReflectionHelpers.getField(c.get(), "oneStepWifiConfigurationManager");
		c.get().findViewById(R.animator.fragment_pop_top_enter).performClick();
		waitUntil(() -> ReflectionHelpers.<Boolean>getField(manager, "discovering"));
		c.pause().stop().destroy();
		assertFalse(ReflectionHelpers.<Boolean>getField(manager, "discovering"));
		assertEquals(2, manager.startConfig("Farm", "1234567890", 5, 100));
	}

	@Test
	public void anEmptySsidIsRefusedAndRefreshReadsItAgain() throws Exception {
		connectTo(null);
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen.findViewById(R.animator.fragment_pop_top_enter).performClick();
		assertEquals("SSID 不能为空", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.animator.fragment_top_enter).performClick();
		assertEquals("SSID 获取为空，请连接无线WIFI", ShadowToast.getTextOfLatestToast());
		connectTo("Greenhouse");
		screen.findViewById(R.animator.fragment_top_enter).performClick();
		assertEquals("Greenhouse", ((EditText) screen.findViewById(R.animator.fragment_left_enter)).getText().toString());
	}
}
