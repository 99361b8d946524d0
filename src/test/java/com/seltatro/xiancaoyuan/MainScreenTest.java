/*
 * Tests MainActivity's frame: the five tab fragments and their titles, keeping the shown tab when
 * the activity is recreated, the update check, the double-Back exit, and the music service
 * MySever. The helpers build the activity and wait for all five fragments. shown() returns the one
 * fragment that is not hidden and asserts that no second one is visible. The music test installs
 * SourcePlayer as the MediaPlayer shadow, and its static fields carry the file offset and length
 * given to the player so they can be compared with the bundled asset.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.fragment.JieShaoFragent;
import com.seltatro.xiancaoyuan.fragment.WenZhenFragent;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.MySever;
import com.umeng.update.UmengUpdateAgent;

import java.io.FileDescriptor;
import java.io.IOException;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	private MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// shown() needs every tab's fragment attached, so the helper waits for all five.
		waitUntil(() -> main.getSupportFragmentManager().getFragments().size() == 5);
		return main;
	}

	private Fragment shown(MainActivity main) {
		Fragment visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				// A second visible fragment fails here, which catches a tab switch that leaves the
				// old tab showing.
				assertEquals(null, visible);
				visible = f;
			}
		}
		return visible;
	}

	private String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.title_tv)).getText().toString();
	}

	@Test
	public void tabsSwitchFragmentAndTitleAndPublishShowsOnConsultWhenLoggedIn() throws Exception {
		MainActivity main = main();
		assertEquals(R.id.rb_news, ((android.widget.RadioGroup) main.findViewById(R.id.radiogrop))
				.getCheckedRadioButtonId());
		main.findViewById(R.id.rb_jieshao).performClick();
		waitUntil(() -> shown(main) instanceof JieShaoFragent);
		assertEquals("介绍", title(main));
		main.findViewById(R.id.rb_wenzhen).performClick();
		waitUntil(() -> shown(main) instanceof WenZhenFragent);
		assertEquals("问诊", title(main));
		assertEquals(View.GONE, main.findViewById(R.id.fabu_btn).getVisibility());
		// The login flag is stored through ColumValue. The publish button is checked again only
		// after leaving the consult tab and coming back, so it is that tab switch which picks up
		// the flag.
		new ColumValue(main).setIsLogin(true);
		main.findViewById(R.id.rb_seting).performClick();
		assertEquals("设置", title(main));
		main.findViewById(R.id.rb_wenzhen).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fabu_btn).getVisibility());
	}

	@Test
	public void aRecreatedMainScreenKeepsItsFiveTabsAndTheOneShown() throws Exception {
		// Offline, so no answer to the first screen's requests reaches its fragments once they are gone.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first screen's requests are answered before it goes, so nothing arrives later for
		// fragments that no longer exist.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> c.get().getSupportFragmentManager().getFragments().size() == 5);
		c.get().findViewById(R.id.rb_jieshao).performClick();
		MainActivity again = c.recreate().get();
		// recreate destroys and rebuilds the activity. Idling the main looper lets the restored
		// fragments settle before they are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A count of five rather than ten shows that the restored fragments are reused, not added
		// again.
		assertEquals(5, again.getSupportFragmentManager().getFragments().size());
		assertTrue(shown(again) instanceof JieShaoFragent);
	}

	@Test
	public void startChecksForAnUpdateAndShowsTheNewVersion() throws Exception {
		// With auto popup on and no listener, the update agent shows its own dialog, whose title
		// is checked here.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
		main();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void backTwiceExitsAndStopsTheMusic() throws Exception {
		MainActivity main = main();
		// The first Back only shows the toast and leaves the activity running.
		main.onBackPressed();
		assertEquals("再点一次，退出仙草园", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// The second Back calls System.exit. This security manager turns that exit into a
		// SecurityException carrying the status, while its empty checkPermission allows everything
		// else, including the swap itself.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onBackPressed();
			// Reaching this line means no exit was attempted.
			throw new AssertionError("the second Back did not exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// The old manager is restored even when an assertion fails, so later tests run without
			// this one.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		// Exiting must also stop the music service.
		assertEquals(MySever.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** The player's shadow, noting which part of which file it was given. */
	@Implements(MediaPlayer.class)
	public static class SourcePlayer extends ShadowMediaPlayer {
		/**
		 * Static so the test can read them without a handle on the shadow instance. Each holds -1
		 * until setDataSource runs.
		 */
		static long offset = -1;
		static long length = -1;

		@Implementation
		@Override
		protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
			SourcePlayer.offset = offset;
			SourcePlayer.length = length;
			super.setDataSource(fd, offset, length);
		}
	}

	@Test
	@Config(shadows = SourcePlayer.class)
	public void playButtonPlaysAndPausesTheBundledSongAndHomeStopsIt() throws Exception {
		// Every data source is reported as 2000 ms long with no preparation delay, so the player
		// can be prepared and started at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the service's player so its state can be read afterwards.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		MainActivity main = main();
		Application app = RuntimeEnvironment.getApplication();
		TextView bo = (TextView) main.findViewById(R.id.bo);

		bo.performClick();
		assertEquals("暂停", bo.getText().toString());
		// The service does not run by itself here. The started intent is read back and fed to a
		// service built by hand, and FLAG is 0 for play and 1 for pause.
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(0, play.getIntExtra("FLAG", -1));
		ServiceController<MySever> service = Robolectric.buildService(MySever.class, play).create()
				.startCommand(0, 1);
		assertTrue(player[0].isPlaying());
		assertTrue(player[0].isLooping());
		// The player must have been given exactly the asset's slice of its file, matched by start
		// offset and length.
		try (AssetFileDescriptor song = app.getAssets().openFd("yanchun.mp3")) {
			assertEquals(song.getStartOffset(), SourcePlayer.offset);
			assertEquals(song.getLength(), SourcePlayer.length);
		}

		bo.performClick();
		assertEquals("播放", bo.getText().toString());
		Intent pause = shadowOf(app).getNextStartedService();
		assertEquals(1, pause.getIntExtra("FLAG", -1));
		// The same service instance receives the pause intent as start id 2.
		service.withIntent(pause).startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player[0]).getState());

		// A close-system-dialogs broadcast with the reason "homekey" stands for the Home key.
		// After the looper idles, the service must have been stopped.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(MySever.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
