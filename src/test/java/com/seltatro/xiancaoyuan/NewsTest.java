/*
 * Tests the news tab. It covers category tabs built from the server's categories, paged news lists
 * with pull-up load-more and pull-down refresh, one page per category in the ViewPager, the
 * article screen with sharing, and the fall back to cached categories. openNews() waits until the
 * first category's first page of 10 news and a tab row of three categories are shown. nowhere()
 * rewrites a URL onto a local port with nothing listening and is shared with IntroTest. Tests that
 * reroute URLS.NEWS_TYPE restore it in finally.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.activity.NewsDetailsActivity;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.NewsListInfo;
import com.seltatro.xiancaoyuan.bean.News_Type;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.fragment.NewsFragent;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {

	/**
	 * Finds the news fragment by its type. The AssertionError reports that the tab is missing.
	 */
	private static View newsTab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewsFragent) {
				return f.getView();
			}
		}
		throw new AssertionError("no news tab");
	}

	private static ViewGroup tabRow(View news) {
		// The tabs view holds a single row whose children are the category text views.
		return (ViewGroup) ((ViewGroup) news.findViewById(R.id.tabs)).getChildAt(0);
	}

	/** The news tab with its category tabs and the first category's first page shown. */
	private static MainActivity openNews() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> {
			ListView list = (ListView) main.findViewById(R.id.mListView);
			// Ten rows is a full first page, and three children in the tab row means one per
			// category.
			return list != null && list.getAdapter().getCount() == 10 && tabRow(newsTab(main)).getChildCount() == 3;
		});
		return main;
	}

	@Test
	public void categoriesBecomeTabsAndTappingOneSelectsItsPage() throws Exception {
		MainActivity main = openNews();
		View news = newsTab(main);
		ViewGroup tabs = tabRow(news);
		assertEquals("养生", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("药材", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("资讯", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertEquals(View.GONE, news.findViewById(R.id.tv_tishi).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.loading_pregress).getVisibility());
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) news.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.title_green),
				((TextView) tabs.getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void pullUpAppendsTheNextPageUntilAShortOneAndPullDownRefreshes() throws Exception {
		MainActivity main = openNews();
		final ListView list = (ListView) main.findViewById(R.id.mListView);
		View pull = main.findViewById(R.id.mPullRefreshView);
		list.setSelection(9);
		waitUntil(() -> list.getLastVisiblePosition() == 9);
		drag(pull, -200);
		// Pulling up at the bottom loads page 2, which adds 2 news for a total of 12.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		NewsListInfo first = (NewsListInfo) list.getAdapter().getItem(0);
		NewsListInfo last = (NewsListInfo) list.getAdapter().getItem(11);
		// Ids decrease down the list, so page 2 continues the newest-first order.
		assertTrue(Integer.parseInt(first.getId()) > Integer.parseInt(last.getId()));
		// Page 2 held 2 news: load-more is off now.
		list.setSelection(11);
		waitUntil(() -> list.getLastVisiblePosition() == 11);
		drag(pull, -200);
		// Nothing should arrive, so the test idles the looper instead of waiting for a change,
		// then checks the count is still 12.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(12, list.getAdapter().getCount());
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		// Pulling down from the top replaces the list with page 1 again.
		drag(pull, 200);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		// A full first page again: load-more is on again.
		list.setSelection(9);
		waitUntil(() -> list.getLastVisiblePosition() == 9);
		drag(pull, -200);
		waitUntil(() -> list.getAdapter().getCount() == 12);
	}

	/** The url on a port where nothing answers. */
	static String nowhere(String url) throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			// The port is released when the socket closes. Only the host and port change, because
			// URLS.HOST is replaced with the same /xcy/ path.
			return url.replace(URLS.HOST, "http://127.0.0.1:" + free.getLocalPort() + "/xcy/");
		}
	}

	@Test
	public void aFailedRefreshOrLoadMoreEndsWithAMessageAndPullsWorkAgain() throws Exception {
		MainActivity main = openNews();
		final ListView list = (ListView) main.findViewById(R.id.mListView);
		final ViewGroup pull = (ViewGroup) main.findViewById(R.id.mPullRefreshView);
		String url = URLS.NEWS_TYPE;
		// NEWS_TYPE is rerouted after the first page has loaded, so both the refresh and the
		// load-more below fail.
		URLS.NEWS_TYPE = nowhere(url);
		try {
			drag(pull, 200);
			// The header is the pull view's first child and the footer its last. Each must be
			// hidden again after its failed load.
			waitUntil(() -> pull.getChildAt(0).getVisibility() == View.GONE);
			assertEquals("数据请求失败", ShadowToast.getTextOfLatestToast());
			list.setSelection(9);
			waitUntil(() -> list.getLastVisiblePosition() == 9);
			drag(pull, -200);
			waitUntil(() -> pull.getChildAt(pull.getChildCount() - 1).getVisibility() == View.GONE);
			// The failed load-more must keep the 10 rows already shown.
			assertEquals(10, list.getAdapter().getCount());
		} finally {
			URLS.NEWS_TYPE = url;
		}
		// With the URL restored, the next pull-up must still load page 2, which shows the failure
		// did not switch load-more off.
		drag(pull, -200);
		waitUntil(() -> list.getAdapter().getCount() == 12);
	}

	/** The list of the pager's page at the position, once the page is laid out there. */
	private static ListView page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// A page is found by its left edge, since page n is laid out at n times the pager
			// width. A page not yet laid out gives null.
			if (child.getLeft() == position * pager.getWidth()) {
				return (ListView) child.findViewById(R.id.mListView);
			}
		}
		return null;
	}

	@Test
	public void eachTabListsItsOwnCategoryWhenTheCachedCategoriesDiffer() throws Exception {
		// The cache holds categories 2, 3 and 1, in that order and under old names. The server's
		// order 1, 2, 3 must still decide both the tab names and each page's contents.
		List<News_Type> cached = new ArrayList<News_Type>();
		for (String id : new String[] { "2", "3", "1" }) {
			News_Type type = new News_Type();
			type.setId(id);
			type.setName("旧" + id);
			cached.add(type);
		}
		((AppContext) RuntimeEnvironment.getApplication()).saveObject((Serializable) cached, "news_type");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> newsTab(main) != null && "养生".equals(((TextView) tabRow(newsTab(main)).getChildAt(0)).getText().toString()));
		final ViewPager pager = (ViewPager) newsTab(main).findViewById(R.id.pager);
		// The sample's categories 1, 2 and 3 hold news 1 to 12, 13 to 15 and 16.
		final int[][] news = { { 10, 1, 12 }, { 3, 13, 15 }, { 1, 16, 16 } };
		for (int i = 0; i < 3; i++) {
			final int tab = i;
			tabRow(newsTab(main)).getChildAt(tab).performClick();
			waitUntil(() -> {
				ListView list = page(pager, tab);
				// The page may not be laid out yet or may still hold another list. Returning false
				// keeps the wait going.
				if (list == null || list.getAdapter().getCount() != news[tab][0]) {
					return false;
				}
				for (int row = 0; row < news[tab][0]; row++) {
					int id = Integer.parseInt(((NewsListInfo) list.getAdapter().getItem(row)).getId());
					if (id < news[tab][1] || id > news[tab][2]) {
						return false;
					}
				}
				return true;
			});
		}
	}

	@Test
	public void articleLoadsItsPageAndSharingSendsTitleAndLink() throws Exception {
		MainActivity main = openNews();
		ListView list = (ListView) main.findViewById(R.id.mListView);
		// The click passes the whole NewsListInfo as the "id" extra, not just its id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		NewsListInfo info = (NewsListInfo) open.getSerializableExtra("id");
		NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
		WebView web = (WebView) details.findViewById(R.id.webView);
		// The article URL is NEWS_VIEW with the news id as its query parameter. It is also the
		// link that gets shared.
		String link = URLS.NEWS_VIEW + "?id=" + info.getId();
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// The progress bar is hidden through the chrome client's progress callback, so reporting
		// 100 must make it gone.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, details.findViewById(R.id.loading_pregress).getVisibility());

		details.findViewById(R.id.share).performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] platforms = shadowOf(board).getItems();
		// The share board is a dialog of items. The SMS entry is found by its label rather than by
		// a fixed position.
		int sms = java.util.Arrays.asList(platforms).indexOf("短信");
		assertTrue(sms >= 0);
		shadowOf(board).clickOnItem(sms);
		Intent sent = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// The SMS body must be the title and the link separated by a space.
		assertEquals(info.getTitle() + " " + link, sent.getStringExtra("sms_body"));
	}

	@Test
	public void offlineTheTabsComeFromTheCache() throws Exception {
		// This first, online run fills the category cache that the offline run reads.
		openNews();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> newsTab(offline) != null);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		View news = newsTab(offline);
		assertEquals(3, tabRow(news).getChildCount());
		// With the tabs rebuilt from the cache, the hint stays hidden even though the request
		// ended with the network toast.
		assertEquals(View.GONE, news.findViewById(R.id.tv_tishi).getVisibility());
	}
}
