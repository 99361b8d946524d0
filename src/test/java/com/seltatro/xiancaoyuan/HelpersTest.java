/*
 * Tests the app's helper classes directly rather than through a screen: the loading overlay that
 * CustomLoadProgress attaches to a layout, the ThreadService dispatcher, and the static and
 * instance HTTP helpers talking to the test server at URLS.HOST. The dispatcher test depends on
 * ThreadService.isRuning turning false once all work is done. The HTTP tests compare what comes
 * back with the files under stubs/server.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.ThreadService;
import com.seltatro.xiancaoyuan.widget.CustomLoadProgress;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpersTest extends AppTest {

	@Test
	public void loadOverlayShowsLoadingContentOrNoData() {
		Context context = RuntimeEnvironment.getApplication();
		RelativeLayout root = new RelativeLayout(context);
		RelativeLayout content = new RelativeLayout(context);
		root.addView(content);
		// The overlay is added as the root's second child, after the content, so getChildAt(1)
		// finds it. LINEAR shows the linear progress bar and hides the circle one.
		CustomLoadProgress progress = new CustomLoadProgress(context, LayoutInflater.from(context), root,
				CustomLoadProgress.LINEAR);
		View overlay = root.getChildAt(1);
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.all_linear_progress_linear).getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.all_circle_progress_linear).getVisibility());
		// Passing false hides the content and shows the overlay. Passing true reverses both.
		progress.setContentShown(false, false);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.GONE, content.getVisibility());
		progress.setContentShown(true, true);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.VISIBLE, content.getVisibility());
		// empty() shows the overlay with the given text and hides both the content and the
		// progress bar.
		progress.empty("暂无数据");
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.all_linear_progress_linear).getVisibility());
		assertEquals("暂无数据", ((TextView) overlay.findViewById(R.id.nodata_text)).getText().toString());
	}

	/** Hands the dispatcher 30 tasks, more than its threads and pool take; true once all ran. */
	private static boolean dispatcherRunsThirtyTasks() throws Exception {
		// The latch starts at 30 and each task counts it down once. So await returns true only if
		// all 30 ran within the 30-second limit.
		final CountDownLatch done = new CountDownLatch(30);
		for (int i = 0; i < 30; i++) {
			// Each Thread object is handed to executeThread as a task, and the test never starts
			// it itself. The latch moves only if the dispatcher runs it.
			ThreadService.getInstance().executeThread(new Thread() {
				@Override
				public void run() {
					done.countDown();
				}
			});
		}
		return done.await(30, TimeUnit.SECONDS);
	}

	@Test
	public void dispatcherRunsEveryTaskBeyondItsThreadsAndPoolAlsoAfterGoingIdle() throws Exception {
		assertTrue(dispatcherRunsThirtyTasks());
		// With nothing left to track the manager stops, and a second later shuts its pool down.
		long end = System.currentTimeMillis() + 60000;
		// Polls every 100 ms for up to 60 seconds for isRuning to drop. The assert inside fails
		// the test once that deadline passes.
		while (ThreadService.isRuning) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		// The 1.5 s pause outlasts that one-second delay. The second batch of 30 therefore reaches
		// a dispatcher whose pool was already shut down.
		Thread.sleep(1500);
		assertTrue(dispatcherRunsThirtyTasks());
	}

	@Test
	public void getAndFormPostReachTheServer() throws Exception {
		assertEquals("upload/start.png",
				new JSONObject(HTTPUtils.executeHttpGet(URLS.HOSTPHOTO)).getJSONObject("content").getString("img"));
		Map<String, String> form = new HashMap<String, String>();
		form.put("phone", newPhone());
		// A fresh phone number must be accepted with state 0, and a six-character code must then
		// be readable through smsCode.
		JSONObject sent = new JSONObject(HTTPUtils.executePost(URLS.HOST + "client_user/sendCodeOfReg", form));
		assertEquals(0, sent.getInt("state"));
		assertEquals(6, smsCode(form.get("phone")).length());
		// Nothing answers on port 1 of the loopback address, and the server has no none.png. Both
		// helpers must return null in these cases.
		assertNull(HTTPUtils.executeHttpGet("http://127.0.0.1:1/"));
		assertNull(HTTPUtils.sendPostResquest(URLS.HOST + "upload/none.png"));
	}

	@Test
	public void downloadGivesTheStreamAndLengthOrTellsTheListenerTheCode() throws Exception {
		HTTPUtils http = new HTTPUtils(RuntimeEnvironment.getApplication());
		// exeGet returns a map with the body stream under "inputstream" and its length under
		// "length". Both must match the size of the file the server reads.
		Map<String, Object> file = http.exeGet(URLS.HOST + "upload/start.png");
		byte[] expected = java.nio.file.Files.readAllBytes(new File("stubs/server/upload/start.png").toPath());
		assertEquals(expected.length, file.get("length"));
		try (InputStream in = (InputStream) file.get("inputstream")) {
			assertEquals(expected.length, HTTPUtils.readInput(in).length);
		}
		final int[] code = new int[1];
		// The listener receives the HTTP status when exeGet fails, and the one-element array lets
		// the lambda hand it back. For a missing file exeGet returns null and reports 404.
		http.setOnNetListenear(c -> code[0] = c);
		assertNull(http.exeGet(URLS.HOST + "upload/none.png"));
		assertEquals(404, code[0]);
	}
}
