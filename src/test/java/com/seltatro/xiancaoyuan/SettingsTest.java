/*
 * Drives the settings tab of MainActivity under Robolectric against the server replacement that
 * AppTest starts. It covers the login header and logout, picking an avatar from the camera or a
 * gallery, cropping and uploading it, clearing the object cache, the update check and the about
 * screen. settings() builds a fresh MainActivity for each use and switches it to the tab. Tests
 * that need a user call loggedInUser before that, so the screen reads the stored login when it is
 * created. Gallery answers content URIs with a file path so that the pick flow reaches a real
 * file.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.activity.ABoutUsActivity;
import com.seltatro.xiancaoyuan.activity.CropImageActivity;
import com.seltatro.xiancaoyuan.activity.LoginActivity;
import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.umeng.update.UmengUpdateAgent;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SettingsTest extends AppTest {

	/** A gallery: content://gallery.test/<file path> has that path in its DATA column, if it is a file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded, so queries sent to it are accepted.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only the DATA column, whatever projection the caller asks for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The tests put an absolute path straight after the authority, so uri.getPath() is the
			// file's own path; a path that names no file gives an empty cursor.
			if (new File(uri.getPath()).isFile()) {
				cursor.addRow(new Object[] { uri.getPath() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports PNG, which matches what picture() writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Insert, delete and update change nothing; the tests only read through this provider.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Holds the controller of the screen that settings() built last, so a test can recreate that
	 * same screen; each call replaces it.
	 */
	private static ActivityController<MainActivity> screen;

	private static MainActivity settings() throws Exception {
		// setup() takes the activity through create, start and resume before the test touches it.
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		// The tab's views may not exist right after setup, so the main looper is idled until
		// R.id.versions is found.
		waitUntil(() -> main.findViewById(R.id.versions) != null);
		// Clicking rb_seting switches to the settings tab, and idling runs the posted work so the
		// tab is showing when this returns.
		main.findViewById(R.id.rb_seting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * mkdirs is needed for the camera output path, whose folders may not exist yet.
	 */
	private static void picture(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		// Writes a black RGB PNG of the given size; the tests use 800x400 and 300x500 so both a
		// landscape and a portrait picture must come out square.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Crops through CropImageActivity, hands its result back and waits for the new avatar. */
	private static void cropAndUpload(MainActivity main, Intent crop) throws Exception {
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		// The bitmap offered for cropping must be square and at most 300 px wide, so an 800x400
		// photo must end up no bigger than 300x300.
		Bitmap square = ((BitmapDrawable) ((ImageView) cropper.findViewById(R.id.crop_image)).getDrawable()).getBitmap();
		assertEquals(square.getWidth(), square.getHeight());
		assertTrue(square.getWidth() <= 300);
		// OK must finish with RESULT_OK and a PATH extra that names a file already written.
		cropper.findViewById(R.id.okBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent cropped = shadowOf(cropper).getResultIntent();
		assertTrue(new File(cropped.getStringExtra("PATH")).isFile());
		// Hands the crop result back to the main screen as if CropImageActivity had returned it.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, cropped);
		final ColumValue colum = new ColumValue(main);
		// The upload answers on a worker thread, so the looper is idled until ColumValue holds a
		// non-empty avatar.
		waitUntil(() -> !colum.getAvatar().isEmpty());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// A fresh login reads the avatar path the server stored; the screen must keep it with
		// URLS.HOST in front.
		String avatar = post(URLS.LOGIN, "phone", colum.getPhone(), "pwd", "secret1").getJSONObject("content")
				.getString("avatar");
		assertEquals(URLS.HOST + avatar, colum.getAvatar());
	}

	@Test
	public void headerFollowsTheLoginStateAndLogoutClearsIt() throws Exception {
		MainActivity out = settings();
		// With no user stored, the header shows the login prompt, logout is hidden, and a click
		// starts LoginActivity.
		assertEquals("点击登录", text(out, R.id.username));
		assertEquals(View.GONE, out.findViewById(R.id.loginout_btn).getVisibility());
		out.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		// The login is stored before the second screen is built, so that screen starts in the
		// logged-in state.
		loggedInUser("小张");
		MainActivity in = settings();
		assertEquals("小张", text(in, R.id.username));
		// xiugai is shown only while a user is logged in.
		assertEquals(View.VISIBLE, in.findViewById(R.id.xiugai).getVisibility());
		// Logout must reset the header at once, hide both controls and clear isLogin in
		// ColumValue.
		in.findViewById(R.id.loginout_btn).performClick();
		assertEquals("点击登录", text(in, R.id.username));
		assertEquals(View.GONE, in.findViewById(R.id.loginout_btn).getVisibility());
		assertEquals(View.GONE, in.findViewById(R.id.xiugai).getVisibility());
		assertFalse(new ColumValue(in).getIsLogin());
	}

	@Test
	public void cameraPhotoIsCroppedToASquareAndUploadedAsTheAvatarEvenByARecreatedScreen() throws Exception {
		loggedInUser("小张");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Offline, so no answer to the first screen's requests reaches its fragments once they are
		// gone; the avatar upload asks no network state.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = settings();
		// With a user logged in, clicking the header opens the dialog for choosing camera or
		// gallery.
		main.findViewById(R.id.login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture intent's EXTRA_OUTPUT names the file the camera should fill; the test writes
		// an 800x400 picture there itself.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), 800, 400);
		// While the camera is in front the screen may be recreated; its result then comes to the new one.
		MainActivity again = screen.recreate().get();
		// onActivityResult is not public, so it is called by reflection; the empty Intent has no
		// data, so the new screen must still know the output path chosen by the old one.
		ReflectionHelpers.callInstanceMethod(again, "onActivityResult", ClassParameter.from(int.class, camera.requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
		// The crop is the next activity the recreated screen starts for a result.
		cropAndUpload(again, shadowOf(again).getNextStartedActivityForResult().intent);
	}

	@Test
	public void galleryPictureIsFoundByItsContentUriCroppedAndUploaded() throws Exception {
		loggedInUser("小张");
		// Registers Gallery under gallery.test, so the screen's query of the picked URI reaches
		// it.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		picture(file, 300, 500);
		MainActivity main = settings();
		main.findViewById(R.id.login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The ".gone" suffix names no file, so Gallery returns an empty cursor and the screen must
		// show the file-not-found toast.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test" + file.getPath() + ".gone")));
		assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());
		// The dialog is opened again for a second pick, this time of a file that exists.
		main.findViewById(R.id.login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test" + file.getPath())));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		// The path read from the DATA column is passed to the crop as its PATH extra.
		assertEquals(file.getPath(), crop.getStringExtra("PATH"));
		cropAndUpload(main, crop);
	}

	@Test
	public void cropCancelReturnsCanceled() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		picture(file, 100, 100);
		// Cancel needs only a PATH extra, with no login or server, and must finish with
		// RESULT_CANCELED.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("PATH", file.getPath())).setup().get();
		cropper.findViewById(R.id.cancelBtn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
		assertTrue(cropper.isFinishing());
	}

	@Test
	public void clearCacheRemovesWhatTheListsSaved() throws Exception {
		MainActivity main = settings();
		AppContext app = (AppContext) main.getApplication();
		// Building the screen makes a list save the news categories under news_type; the test
		// waits until that entry reads back.
		waitUntil(() -> app.readObject("news_type") != null);
		main.findViewById(R.id.huancun).performClick();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		// clearAppCache deletes every file in the cache folder, so the same key now reads null.
		assertNull(app.readObject("news_type"));
	}

	@Test
	public void updateCheckShowsTheNewVersionOrSaysLatestOrConnectionFailed() throws Exception {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		MainActivity main = settings();
		main.findViewById(R.id.versions).performClick();
		// The update answer names a version newer than the app's, so the dialog message must start
		// with the line for 1.1.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("最新版本：1.1"));

		// With the installed versionCode raised to 2, the same answer is no longer newer, so only
		// the already-latest toast is expected.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		main.findViewById(R.id.versions).performClick();
		waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		String address = System.getProperty("umeng.update");
		// Port 1 on localhost accepts no connection, so the check must fail with the timeout
		// toast; finally puts the address back for later tests.
		System.setProperty("umeng.update", "http://127.0.0.1:1/update/check");
		try {
			main.findViewById(R.id.versions).performClick();
			waitUntil(() -> "连接超时!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("umeng.update", address);
		}
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() throws Exception {
		MainActivity main = settings();
		main.findViewById(R.id.about).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The about screen is built from the intent that main started; it must show the app's name
		// and version, and back must finish it.
		ABoutUsActivity about = Robolectric.buildActivity(ABoutUsActivity.class, intent).setup().get();
		assertEquals("仙草园 1.0", text(about, R.id.content));
		assertNotNull(about.findViewById(R.id.back_btn));
		about.findViewById(R.id.back_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
