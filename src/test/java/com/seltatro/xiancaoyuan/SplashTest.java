/*
 * Checks the splash screen AppStart against the server replacement. When its start image request
 * succeeds, it stays up at least 3.5 seconds, then opens MainActivity and finishes; when that
 * request fails, it does so within a second. showSplash times this on SystemClock.uptimeMillis
 * across waitUntil, which idles the main looper until an activity has been started.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.app.AppStart;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppTest {

	/** Builds the splash and returns how long (ms of the main looper's clock) it stayed up. */
	private long showSplash() throws Exception {
		long start = SystemClock.uptimeMillis();
		final AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
		// peek leaves the started intent queued, so the next line can still take it.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return SystemClock.uptimeMillis() - start;
	}

	@Test
	public void startImageFadesInForAboutThreeAndAHalfSecondsThenMainOpens() throws Exception {
		// 480 and 800 differ, so a width stored as a height would show in the checks below.
		ColumValue colum = new ColumValue(RuntimeEnvironment.getApplication());
		colum.setScreenWidth(480);
		colum.setScreenHeight(800);
		assertTrue(showSplash() >= 3500);
		// The splash writes the screen size back under the right names.
		assertEquals(480, colum.getScreenWidth());
		assertEquals(800, colum.getScreenHeight());
	}

	@Test
	public void failedRequestOpensMainAtOnce() throws Exception {
		String photo = URLS.HOSTPHOTO;
		// HOSTPHOTO is static and shared, so the request is pointed at an address that makes it
		// fail, and finally restores it for the other tests.
		URLS.HOSTPHOTO = URLS.HOST + "client_home/none";
		try {
			assertTrue(showSplash() < 1000);
		} finally {
			URLS.HOSTPHOTO = photo;
		}
	}
}
