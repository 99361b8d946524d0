/*
 * Drives the guide tab and its detail screens against the test server. It covers the category list
 * and its cache, the detail text and image slides, the full-screen image viewer, and what each
 * screen shows when the server cannot be reached. Tests that reroute a request overwrite a static
 * URLS field and restore it in a finally block, because that field is shared by every later test.
 * Detail screens are built from an Intent carrying the guide id as the string extra "id".
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.activity.JieShaoDetailsActivity;
import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.activity.PhotoDetailsActivity;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.ImageInfo;
import com.seltatro.xiancaoyuan.bean.JieShao_Type;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.fragment.JieShaoFragent;

import java.io.File;
import java.net.ServerSocket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class IntroTest extends AppTest {

	@Test
	public void guideCategoriesAreListedAndCachedAndARowOpensItsDetail() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first wait lets the tab's list view appear before its radio button is clicked.
		waitUntil(() -> main.findViewById(R.id.jieshao_lv) != null);
		main.findViewById(R.id.rb_jieshao).performClick();
		final ListView list = (ListView) main.findViewById(R.id.jieshao_lv);
		// The wait checks three laid-out rows as well as three adapter items, so getChildAt(1)
		// below really is the second category's row.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		JieShao_Type second = (JieShao_Type) list.getAdapter().getItem(1);
		assertEquals(second.getName(), ((TextView) list.getChildAt(1).findViewById(R.id.jieshao_tv)).getText().toString());
		@SuppressWarnings("unchecked")
		List<JieShao_Type> cached = (List<JieShao_Type>) ((AppContext) main.getApplication()).readObject("jieshao_type");
		assertEquals(3, cached.size());
		// Clicking the second row must start JieShaoDetailsActivity with that category's id as the
		// "id" extra.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(JieShaoDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(second.getId(), open.getStringExtra("id"));
	}

	@Test
	public void detailShowsItsTextAndOneSlidePerImageAndASlideOpensTheViewerThere() throws Exception {
		// The expected text and image paths come from the same request the screen makes. The test
		// therefore follows whatever the server's sample holds.
		JSONObject guide = post(URLS.JIESHAO_DEAILS, "id", "1").getJSONObject("content");
		final JieShaoDetailsActivity details = Robolectric.buildActivity(JieShaoDetailsActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		// The sliding play view wraps a ViewPager as its first child. For guide 1 that pager must
		// hold two slides.
		final ViewPager slides = (ViewPager) ((ViewGroup) details.findViewById(R.id.mAbSlidingPlayView)).getChildAt(0);
		waitUntil(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2 && slides.getChildCount() == 2);
		assertEquals(Html.fromHtml(guide.getString("contents")).toString(),
				((TextView) details.findViewById(R.id.content)).getText().toString());
		// Clicking the second slide must open the viewer at position 1. The images are passed as a
		// serializable list whose paths are prefixed with URLS.HOST.
		slides.getChildAt(1).performClick();
		Intent open = shadowOf(details).getNextStartedActivity();
		assertEquals(PhotoDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
		@SuppressWarnings("unchecked")
		List<ImageInfo> images = (List<ImageInfo>) open.getSerializableExtra("img");
		assertEquals(URLS.HOST + guide.getJSONArray("galleryList").getJSONObject(1).getString("path"),
				images.get(1).getImg());
	}

	@Test
	public void withoutAnAnswerAndNoCacheTheCategoriesStopLoadingAndShowTheHint() throws Exception {
		String url = URLS.JIESHAO_TYPE;
		// nowhere() moves the URL to a local port that was just freed, so the request cannot
		// connect.
		URLS.JIESHAO_TYPE = NewsTest.nowhere(url);
		try {
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitUntil(() -> main.findViewById(R.id.jieshao_lv) != null);
			main.findViewById(R.id.rb_jieshao).performClick();
			View intro = null;
			// The guide fragment is found by its type among the activity's fragments. Its view
			// holds the progress bar and the hint.
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				intro = f instanceof JieShaoFragent ? f.getView() : intro;
			}
			final View progress = intro.findViewById(R.id.loading_pregress);
			// Once loading stops, the hint must be visible and the latest toast must carry the
			// failure text.
			waitUntil(() -> progress.getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, intro.findViewById(R.id.tv_tishi).getVisibility());
			assertEquals("数据请求失败", ShadowToast.getTextOfLatestToast());
		} finally {
			URLS.JIESHAO_TYPE = url;
		}
	}

	/** Waits until the detail has stopped loading; its slide pager. */
	private static ViewPager detail(final JieShaoDetailsActivity details) throws Exception {
		waitUntil(() -> details.findViewById(R.id.loading_pregress).getVisibility() == View.GONE);
		return (ViewPager) ((ViewGroup) details.findViewById(R.id.mAbSlidingPlayView)).getChildAt(0);
	}

	@Test
	public void aDetailTheServerFailsOrNoLongerHasShowsWhatWasCached() throws Exception {
		String contents = post(URLS.JIESHAO_DEAILS, "id", "1").getJSONObject("content").getString("contents");
		Intent one = new Intent().putExtra("id", "1");
		// This first load succeeds and fills the cache that the two failing loads below fall back
		// on.
		detail(Robolectric.buildActivity(JieShaoDetailsActivity.class, one).setup().get());
		String url = URLS.JIESHAO_DEAILS;
		File empty = File.createTempFile("nothing", ".txt");
		int port;
		// Opening a ServerSocket on port 0 picks a free port, and closing it at once releases that
		// port for startServer.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The second server is given an empty data file, so it can be reached but has no guide to
		// return.
		startServer(port, empty.getPath());
		try {
			// The first address has nothing listening. The second is the empty server, reached by
			// swapping URLS.HOST for its address while keeping the /xcy/ prefix. Both must still
			// show the cached text and two slides.
			for (String elsewhere : new String[] { NewsTest.nowhere(url), url.replace(URLS.HOST, "http://127.0.0.1:" + port + "/xcy/") }) {
				URLS.JIESHAO_DEAILS = elsewhere;
				JieShaoDetailsActivity details = Robolectric.buildActivity(JieShaoDetailsActivity.class, one).setup().get();
				ViewPager slides = detail(details);
				assertEquals(Html.fromHtml(contents).toString(), ((TextView) details.findViewById(R.id.content)).getText().toString());
				assertEquals(2, slides.getAdapter().getCount());
			}
		} finally {
			URLS.JIESHAO_DEAILS = url;
		}
	}

	@Test
	public void viewerCounterStartsAtTheGivenImageAndFollowsSwipes() throws Exception {
		// Three images are built locally, so the viewer needs no detail request.
		ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
		for (String name : new String[] { "gallery1.png", "gallery2.png", "start.png" }) {
			ImageInfo info = new ImageInfo();
			info.setImg(URLS.HOST + "upload/" + name);
			images.add(info);
		}
		PhotoDetailsActivity viewer = Robolectric.buildActivity(PhotoDetailsActivity.class,
				new Intent().putExtra("img", images).putExtra("position", 1)).setup().get();
		TextView counter = (TextView) viewer.findViewById(R.id.photo_num_tv);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_pager);
		// The counter is 1-based, so position 1 of 3 images reads "2/3".
		assertEquals("2/3", counter.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		// Moving the pager to item 2 must update the counter to "3/3".
		pager.setCurrentItem(2);
		assertEquals("3/3", counter.getText().toString());
	}
}
