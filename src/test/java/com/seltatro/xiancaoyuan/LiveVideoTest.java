/*
 * Tests the live-camera tab and the playback screen against a camera cloud whose address is read
 * from the system property ezviz.host. cameras() builds a fresh MainActivity, stores it in the
 * static main field, and returns the tab's list. play() later uses that same field to catch the
 * screen it starts. cloudWith() writes records to a temp file, starts a new server on them and
 * points the property there. It returns the old address so each test can restore it in finally.
 * Network loss is simulated through the ConnectivityManager shadow.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.activity.RealPlayActivity;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LiveVideoTest extends AppTest {

	/**
	 * play() reads the activity created by the latest cameras() call, so cameras() must run first.
	 */
	private static MainActivity main;

	/** The live video tab's list, after its first answer came (or after the given wait). */
	private static ListView cameras(boolean answered) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for five fragments lets every tab attach. The fourth, at index 3, is then taken
		// as the live tab after rb_shishi is clicked.
		waitUntil(() -> main.getSupportFragmentManager().getFragments().size() == 5);
		main.findViewById(R.id.rb_shishi).performClick();
		final View tab = main.getSupportFragmentManager().getFragments().get(3).getView();
		final ListView list = (ListView) tab.findViewById(R.id.mListView);
		if (answered) {
			// Requiring more than one child means rows are laid out, not only data loaded.
			waitUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 1);
		} else {
			// With no answer to wait for, a fixed 1.5 s pause gives the request time to end. The
			// always-true waitUntil then returns at once.
			Thread.sleep(1500);
			waitUntil(() -> true);
		}
		return list;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.shshiTv)).getText().toString();
	}

	private static int pictureWidth(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.shishi_img)).getDrawable();
		// The cast expects a BitmapDrawable. Its width tells the downloaded picture apart from the
		// placeholder.
		return ((BitmapDrawable) d).getBitmap().getWidth();
	}

	/** Plays the list's camera at the position; returns its screen with the tip shown after it. */
	private static ActivityController<RealPlayActivity> play(ListView list, int position, String tip) throws Exception {
		// A null view is enough for performItemClick here. The click must start RealPlayActivity
		// from main.
		list.performItemClick(null, position, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		ActivityController<RealPlayActivity> c = Robolectric.buildActivity(RealPlayActivity.class, open).setup();
		RealPlayActivity screen = c.get();
		// The screen title must equal the camera name of the adapter item at the same position.
		String camera = ((CameraInfo) list.getAdapter().getItem(position)).getCameraName();
		assertEquals(camera, ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
		screen.findViewById(R.id.realplay_play_btn).performClick();
		waitUntil(() -> tip.equals(((TextView) screen.findViewById(R.id.realplay_tip_tv)).getText().toString()));
		return c;
	}

	@Test
	public void theAccountsCamerasAreListedEachWithItsOwnNameAndPicture() throws Exception {
		final ListView list = cameras(true);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("大棚一号", name(list.getChildAt(0)));
		assertEquals("大棚二号", name(list.getChildAt(1)));
		// The sample pictures are 320 wide, the placeholder 160.
		waitUntil(() -> pictureWidth(list.getChildAt(0)) == 320 && pictureWidth(list.getChildAt(1)) == 320);
	}

	@Test
	public void anOnlineCameraPlaysAndStopsAndAnOfflineOneSaysSo() throws Exception {
		ListView list = cameras(true);
		// In the default cloud data, cameras 0 and 1 are expected to play and camera 2 to report
		// that it is offline.
		ActivityController<RealPlayActivity> online = play(list, 0, "正在播放");
		TextView button = (TextView) online.get().findViewById(R.id.realplay_play_btn);
		assertEquals("停止", button.getText().toString());
		button.performClick();
		assertEquals("已停止", ((TextView) online.get().findViewById(R.id.realplay_tip_tv)).getText().toString());
		assertEquals("播放", button.getText().toString());

		ActivityController<RealPlayActivity> leaving = play(list, 1, "正在播放");
		// Pausing and stopping the screen must stop playback, which shows as the stopped tip.
		leaving.pause().stop();
		assertEquals("已停止", ((TextView) leaving.get().findViewById(R.id.realplay_tip_tv)).getText().toString());

		play(list, 2, "设备不在线");
	}

	/** Points the camera cloud at a new server with the data; returns the address it had. */
	private static String cloudWith(String records) throws Exception {
		File data = File.createTempFile("cloud", ".txt");
		// Records are written as UTF-8 so the Chinese camera names arrive intact.
		try (FileOutputStream out = new FileOutputStream(data)) {
			out.write(records.getBytes("UTF-8"));
		}
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		startServer(port, data.getPath());
		String cloud = System.getProperty("ezviz.host");
		System.setProperty("ezviz.host", "http://127.0.0.1:" + port + "/ezviz/");
		return cloud;
	}

	@Test
	public void pullUpAddsTheNextPageOfCamerasEvenAfterAFailedOneAndPullDownStartsAgain() throws Exception {
		// Records are line based with pipe-separated fields: one account line, then one camera
		// line per camera. Here that gives 12 cameras named 摄像头1 to 摄像头12.
		StringBuilder records = new StringBuilder("account|123456789|13800000000\n");
		for (int i = 1; i <= 12; i++) {
			records.append("camera|K").append(i).append("|1||摄像头").append(i).append('\n');
		}
		String cloud = cloudWith(records.toString());
		try {
			final ListView list = cameras(true);
			View pull = (View) list.getParent();
			// A page holds 10 cameras, so the 12 cameras span two pages of 10 and 2.
			assertEquals(10, list.getAdapter().getCount());
			list.setSelection(9);
			waitUntil(() -> list.getLastVisiblePosition() == 9);
			String twelve = System.getProperty("ezviz.host");
			// For one pull the cloud points at port 1, where nothing answers, so loading page 2
			// fails with the toast. The real server is then put back.
			System.setProperty("ezviz.host", "http://127.0.0.1:1/ezviz/");
			drag(pull, -200);
			waitUntil(() -> "数据请求失败".equals(ShadowToast.getTextOfLatestToast()));
			System.setProperty("ezviz.host", twelve);
			// After the failed page, the next pull must still load page 2. That gives 12 items,
			// with 摄像头11 at index 10.
			drag(pull, -200);
			waitUntil(() -> list.getAdapter().getCount() == 12);
			assertEquals("摄像头11", ((CameraInfo) list.getAdapter().getItem(10)).getCameraName());
			list.setSelection(11);
			waitUntil(() -> list.getLastVisiblePosition() == 11);
			assertEquals("摄像头12", name(list.getChildAt(list.getChildCount() - 1)));
			list.setSelection(0);
			waitUntil(() -> list.getFirstVisiblePosition() == 0);
			// Pulling down from the top reloads from page 1, so the list drops back to 10.
			drag(pull, 200);
			waitUntil(() -> list.getAdapter().getCount() == 10);
			assertEquals("摄像头10", ((CameraInfo) list.getAdapter().getItem(9)).getCameraName());
		} finally {
			System.setProperty("ezviz.host", cloud);
		}
	}

	@Test
	public void aBadTokenOrNoNetworkListsNone() throws Exception {
		// A different account is served here, and the list must stay empty with the failure toast.
		String cloud = cloudWith("account|987654321|13900000000\ncamera|c9|1|upload/cam1.png|仓库\n");
		try {
			assertEquals(0, cameras(false).getAdapter().getCount());
			assertEquals("数据请求失败", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("ezviz.host", cloud);
		}

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the app see no connection. The list must then
		// show the no-data text and the network failure toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView offline = cameras(false);
		assertEquals(0, offline.getAdapter().getCount());
		assertEquals("暂无相关数据", ((TextView) ((View) offline.getParent().getParent()).findViewById(R.id.zanwu)).getText().toString());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}
}
