/*
 * Background service that plays two MP3 files bundled as assets. Each start command carries an int
 * extra "FLAG": 0 creates the player and starts playing, or resumes an existing one, and 1 pauses
 * it. The service cannot be bound, and onDestroy stops and releases the player.
 */
package com.seltatro.xiancaoyuan.util;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MySever extends Service {

	private int songIndex = 0;
	private List<String> songArrayList = new ArrayList<String>();
	MediaPlayer mp;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int flag = 0;
		if (intent != null) {
			// A null intent can arrive when the system restarts the service; flag then stays 0 and
			// playback resumes.
			flag = intent.getIntExtra("FLAG", 0);
		}
		// 播放内置歌曲数据
		songArrayList.add("yanchun.mp3");
		// The names are appended on every start command, so the list gains two entries per call.
		songArrayList.add("gaoshan.mp3");
		
		switch (flag) {
		case 0:
		
			if (mp == null) {
				mp = new MediaPlayer();
				mp.setOnCompletionListener(new CompletionListener());
			
				songplay();
			} else {
				mp.start();
			}

			break;
		case 1:
			 if (mp != null) {
			 mp.pause();
			 }
			break;
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * reset clears any earlier source so setDataSource can be called again on the same player. The
	 * asset offset and length select the song's bytes inside the APK file.
	 */
	private void songplay() {
		AssetManager am = getAssets();
		try {
			mp.reset();
			AssetFileDescriptor afd = am.openFd(songArrayList.get(songIndex));
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.setLooping(true);
			mp.prepare();
			mp.start();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private final class CompletionListener implements
			MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer player) {
			nextsong();
		}
	}

	/**
	 * Advances the index and wraps to 0 after the last one; with two songs the order is 0, 1, 0.
	 */
	private void nextsong() {
		if (songIndex < songArrayList.size() - 1) {
			songIndex++;
			songplay();
		} else {
			songIndex = 0;
			songplay();
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.stop();
            mp.release();
        }
    }
}
