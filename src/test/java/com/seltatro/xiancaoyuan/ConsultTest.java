/*
 * Drives the consult tab of MainActivity, the question form, the detail screen and the image
 * picker through Robolectric against the server replacement. Questions and doctors' replies are
 * often set up by POSTing straight to the server, and the app's screens are then expected to show
 * them. consultList builds a fresh MainActivity on each call. Failure cases swap a static URL in
 * URLS for one where nothing listens, or for one the server refuses, and restore the old value in
 * a finally block because URLS is shared by every test in the JVM.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.activity.LoginActivity;
import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.activity.PhotoDetailsActivity;
import com.seltatro.xiancaoyuan.activity.WenZhenDetailsActivity;
import com.seltatro.xiancaoyuan.activity.WhenZhenAddActivity;
import com.seltatro.xiancaoyuan.bean.WenzhenInfo;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;

import javax.imageio.ImageIO;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ConsultTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Writes a blank 64x48 PNG, creating its parent folders first, so the picker, camera and
	 * upload steps get a real image file.
	 */
	private static void picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** The consult tab of a new MainActivity, once its list holds the given number of rows and shows them or is full. */
	private static ListView consultList(final int rows) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is looked up only once MainActivity holds five fragments; the consult tab's
		// fragment is the fifth, at index 4.
		waitUntil(() -> main.findViewById(R.id.rb_wenzhen) != null && main.getSupportFragmentManager().getFragments().size() == 5);
		main.findViewById(R.id.rb_wenzhen).performClick();
		View tab = main.getSupportFragmentManager().getFragments().get(4).getView();
		final ListView list = (ListView) tab.findViewById(R.id.mListView);
		// The wait ends when the adapter holds exactly the expected rows and they are laid out:
		// either every row is a child, or the last child reaches the list's bottom because fewer
		// fit. For example, with 10 rows on a short list, it passes once the visible rows fill the
		// height.
		waitUntil(() -> list.getAdapter().getCount() == rows && (list.getChildCount() == rows
				|| list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).getBottom() >= list.getHeight()));
		return list;
	}

	private static String ask(String uid, String title) throws Exception {
		// Posts a question as user uid straight to the server; the contents are the title plus a
		// fixed suffix, which the detail test checks.
		return post(URLS.WHENZHENFABU, "d.userId", uid, "d.title", title, "d.contents", title + "，怎么办？")
				.getJSONObject("content").getString("id");
	}

	/** The app's address on a port where no server answers. */
	private static String nowhere() throws Exception {
		// Binding port 0 gets a free port from the system, and the socket closes on return, so
		// requests to this address fail to connect.
		try (ServerSocket free = new ServerSocket(0)) {
			return "http://127.0.0.1:" + free.getLocalPort() + "/xcy/";
		}
	}

	/** Lets the answers to the requests a screen sent at its start come back. */
	private static void settle() throws Exception {
		// Half a second of real time lets worker-thread replies arrive before the looper is idled,
		// so the screen's start requests are handled before a test changes a URL.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WhenZhenAddActivity submit(WhenZhenAddActivity form) throws Exception {
		form.findViewById(R.id.submit).performClick();
		// Finishing marks a successful post; a failed post keeps the form open, which the image
		// test relies on.
		waitUntil(() -> form.isFinishing());
		return form;
	}

	@Test
	public void loggedOutTheTabAsksToLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.getSupportFragmentManager().getFragments().size() == 5);
		// The tab's first request (made while it is hidden) is answered before the user opens it.
		View tab = main.getSupportFragmentManager().getFragments().get(4).getView();
		waitUntil(() -> tab.findViewById(R.id.zanwu).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rb_wenzhen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the tab while logged out shows the login prompt in the empty-state text.
		assertEquals("您还没登录!", text(tab, R.id.zanwu));
		tab.findViewById(R.id.to_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void askWithThreePickedPhotosAndWithoutAnyThenBothAreListedNotReplied() throws Exception {
		loggedInUser("小刘");
		// A new user starts with no questions.
		assertEquals(0, consultList(0).getAdapter().getCount());
		// Three images in the public Pictures folder give the picker three cells to select.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		picture(new File(pictures, "a.png"));
		picture(new File(pictures, "b.png"));
		picture(new File(pictures, "c.png"));

		WhenZhenAddActivity form = Robolectric.buildActivity(WhenZhenAddActivity.class).setup().get();
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.whenzhen_title)).setText("头痛");
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.add)).setText("连着三天头痛。");

		form.findViewById(R.id.wenzhen_addphoto_imgBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		// The form asks the picker for at most three photos.
		assertEquals(3, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
		GridView cells = (GridView) picker.findViewById(MultiImageSelectorActivity.GRID_ID);
		// Positions 0 to 2 select the three images; DONE sets the picker's result, and
		// receiveResult hands it to the form as if the picker had finished.
		cells.performItemClick(null, 0, 0);
		cells.performItemClick(null, 1, 1);
		cells.performItemClick(null, 2, 2);
		picker.findViewById(MultiImageSelectorActivity.DONE_ID).performClick();
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(3, ((GridView) form.findViewById(R.id.grid)).getAdapter().getCount());
		submit(form);
		assertEquals("问题发布成功", ShadowToast.getTextOfLatestToast());

		// A second question, this time without photos.
		WhenZhenAddActivity plain = Robolectric.buildActivity(WhenZhenAddActivity.class).setup().get();
		((EditText) plain.findViewById(R.id.whenzhen_title)).setText("失眠");
		((EditText) plain.findViewById(R.id.add)).setText("晚上睡不着。");
		submit(plain);
		assertEquals("问题发布成功", ShadowToast.getTextOfLatestToast());

		ListView list = consultList(2);
		// Newest first: the later question is row 0 and the first one is row 1, still unreplied
		// and dated as yyyy-MM-dd.
		assertEquals("失眠", text(list.getChildAt(0), R.id.textView1));
		assertEquals("头痛", text(list.getChildAt(1), R.id.textView1));
		assertEquals("未回复", text(list.getChildAt(1), R.id.textView3));
		assertTrue(text(list.getChildAt(1), R.id.textView2).matches("\\d{4}-\\d{2}-\\d{2}"));
		// Clicking the row starts the detail with the question's id, which is used to read the
		// server's record directly.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		JSONObject question = post(URLS.WHENZHENDEALS, "id", open.getStringExtra("id")).getJSONObject("content");
		// Each of the three photos reaches the server under its own name.
		assertEquals(3, question.getString("imgs").split(",").length);
	}

	@Test
	public void aDoctorsReplyShowsInTheDetailAndAFollowUpAddsARow() throws Exception {
		loggedInUser("小刘");
		String uid = new ColumValue(RuntimeEnvironment.getApplication()).getUid();
		// The question is asked straight on the server and a second registered user replies to it,
		// so the list and the detail have a reply to show.
		String id = ask(uid, "咳嗽");
		String doctor = registerUser(newPhone(), "secret1", "王医生");
		post(URLS.WHENZHENHUIFU, "r.userId", doctor, "r.dialogId", id, "r.contents", "多喝温水。");

		ListView list = consultList(1);
		assertEquals("已回复", text(list.getChildAt(0), R.id.textView3));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		final WenZhenDetailsActivity details = Robolectric.buildActivity(WenZhenDetailsActivity.class, open).setup().get();
		final ListView replies = (ListView) details.findViewById(R.id.wenzhenlist);
		// Two children: the question as the header row and the one reply.
		waitUntil(() -> replies.getChildCount() == 2);
		View header = replies.getChildAt(0);
		assertEquals("咳嗽", text(header, R.id.title));
		assertEquals("咳嗽，怎么办？", text(header, R.id.content));
		// The header shows only the date part of the time extra, the text before its first space.
		assertEquals(open.getStringExtra("time").split(" ")[0], text(header, R.id.time));
		assertEquals("多喝温水。", text(replies.getChildAt(1), R.id.content));
		// Replies use view type 1 in the detail adapter.
		assertEquals(1, replies.getAdapter().getItemViewType(1));

		details.findViewById(R.id.fabu_btn).performClick();
		Intent follow = shadowOf(details).getNextStartedActivity();
		// The follow-up form is the same question form, opened with the question's id.
		assertEquals(id, follow.getStringExtra("id"));
		WhenZhenAddActivity form = Robolectric.buildActivity(WhenZhenAddActivity.class, follow).setup().get();
		// With an id, the title field is hidden and an empty follow-up gets its own message.
		assertEquals(View.GONE, form.findViewById(R.id.whenzhen_title).getVisibility());
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入追问", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.add)).setText("还是咳。");
		submit(form);
		assertEquals("追问发布成功", ShadowToast.getTextOfLatestToast());

		final WenZhenDetailsActivity again = Robolectric.buildActivity(WenZhenDetailsActivity.class, open).setup().get();
		final ListView rows = (ListView) again.findViewById(R.id.wenzhenlist);
		// The follow-up adds a third row of view type 0, not the reply type, and the list shows
		// the question as unreplied again.
		waitUntil(() -> rows.getChildCount() == 3);
		assertEquals("还是咳。", text(rows.getChildAt(2), R.id.content));
		assertEquals(0, rows.getAdapter().getItemViewType(2));
		assertEquals("未回复", text(consultList(1).getChildAt(0), R.id.textView3));
	}

	@Test
	public void aQuestionsImagesOpenTheViewer() throws Exception {
		loggedInUser("小刘");
		// The file in the app's cache folder is added with showImgFile, skipping the picker.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.png");
		picture(photo);
		WhenZhenAddActivity form = Robolectric.buildActivity(WhenZhenAddActivity.class).setup().get();
		((EditText) form.findViewById(R.id.whenzhen_title)).setText("皮疹");
		((EditText) form.findViewById(R.id.add)).setText("手臂上起了疹子。");
		form.showImgFile(photo.getPath());
		String pub = URLS.WHENZHENFABU;
		URLS.WHENZHENFABU = nowhere() + "client_dialog/pub";
		try {
			form.findViewById(R.id.submit).performClick();
			// The wait ends once the latest dialog is no longer showing.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			URLS.WHENZHENFABU = pub;
		}
		assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
		// After the network error the form stays open with its image, so the same form is
		// submitted again with the real URL.
		assertFalse(form.isFinishing());
		submit(form);
		ListView list = consultList(1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		final WenZhenDetailsActivity details = Robolectric.buildActivity(WenZhenDetailsActivity.class, open).setup().get();
		final GridView grid = (GridView) details.findViewById(R.id.gridview);
		// The detail shows the one uploaded image as a grid cell.
		waitUntil(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent viewer = shadowOf(details).getNextStartedActivity();
		assertEquals(PhotoDetailsActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer is told to open at the clicked image, position 0.
		assertEquals(0, viewer.getIntExtra("position", -1));
	}

	@Test
	public void aCameraPhotoIsAddedAndRemovingOneAsksFirst() throws Exception {
		loggedInUser("小刘");
		// External storage is reported as mounted before the form opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WhenZhenAddActivity form = Robolectric.buildActivity(WhenZhenAddActivity.class).setup().get();
		form.findViewById(R.id.wenzhen_addphoto_imgBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_camera).performClick();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes the camera's output at the path of the EXTRA_OUTPUT Uri and then returns
		// RESULT_OK, as a camera app would.
		picture(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		GridView grid = (GridView) form.findViewById(R.id.grid);
		assertEquals(1, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		// The left button keeps the photo; after the right button the grid is empty and the add
		// button is visible again.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, form.findViewById(R.id.wenzhen_addphoto_imgBtn).getVisibility());
	}

	@Test
	public void aRefreshOfTheListThatFailsEndsAndLoadMoreThenGetsTheNextPage() throws Exception {
		loggedInUser("小刘");
		String uid = new ColumValue(RuntimeEnvironment.getApplication()).getUid();
		// Eleven questions with a first page of ten leave one for load more.
		for (int i = 1; i <= 11; i++) {
			ask(uid, "问题" + i);
		}
		final ListView list = consultList(10);
		// The waits below treat the list parent's first child as the refresh header and its last
		// child as the load-more footer.
		final ViewGroup pull = (ViewGroup) list.getParent();
		settle();
		String url = URLS.WHENZHENLIST;
		try {
			// A path that wants other parameters: the server refuses the request (state 1).
			URLS.WHENZHENLIST = URLS.WHENZHENDEALS;
			// A 200-pixel drag down starts a refresh.
			drag(pull, 200);
			waitUntil(() -> pull.getChildAt(0).getVisibility() == View.GONE);
			assertEquals("数据请求失败", ShadowToast.getTextOfLatestToast());
			// The failed refresh keeps the ten rows already shown.
			assertEquals(10, list.getAdapter().getCount());
			URLS.WHENZHENLIST = nowhere() + "client_dialog/list";
			// Scrolling to the last row, position 9, makes the upward drag a load more.
			list.setSelection(9);
			waitUntil(() -> list.getLastVisiblePosition() == 9);
			drag(pull, -200);
			waitUntil(() -> pull.getChildAt(pull.getChildCount() - 1).getVisibility() == View.GONE);
		} finally {
			URLS.WHENZHENLIST = url;
		}
		// With the real URL back, load more brings the eleventh row, the oldest question, last.
		drag(pull, -200);
		waitUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals("问题1", ((WenzhenInfo) list.getAdapter().getItem(10)).getTitle());
	}

	@Test
	public void aRefreshOfAQuestionTheServerNoLongerKnowsEndsAndKeepsItShown() throws Exception {
		loggedInUser("小刘");
		String uid = new ColumValue(RuntimeEnvironment.getApplication()).getUid();
		String id = ask(uid, "发烧");
		// A second user's reply lets the detail show two rows.
		post(URLS.WHENZHENHUIFU, "r.userId", registerUser(newPhone(), "secret1", "王医生"), "r.dialogId", id, "r.contents", "多休息。");
		ListView list = consultList(1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		final WenZhenDetailsActivity details = Robolectric.buildActivity(WenZhenDetailsActivity.class, open).setup().get();
		final ListView replies = (ListView) details.findViewById(R.id.wenzhenlist);
		final ViewGroup pull = (ViewGroup) replies.getParent();
		waitUntil(() -> replies.getChildCount() == 2);
		settle();
		// A restarted server has lost the questions asked before: it answers state 1.
		String restarted = nowhere();
		// A second server on a free port with only the sample data; it runs until the test JVM
		// ends.
		startServer(new URL(restarted).getPort(), "stubs/server/sample-data.txt");
		String load = URLS.WHENZHENDEALS;
		URLS.WHENZHENDEALS = restarted + "client_dialog/load";
		try {
			drag(pull, 200);
			// The wait ends on either a toast or a change in row count, so both outcomes are
			// checked after the URL is restored.
			waitUntil(() -> ShadowToast.shownToastCount() > 0 || replies.getAdapter().getCount() != 2);
		} finally {
			URLS.WHENZHENDEALS = load;
		}
		// The failed refresh keeps both rows, shows its message and hides the header.
		assertEquals(2, replies.getAdapter().getCount());
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		assertEquals("发烧", text(replies.getChildAt(0), R.id.title));
		assertEquals("多休息。", text(replies.getChildAt(1), R.id.content));
	}
}
