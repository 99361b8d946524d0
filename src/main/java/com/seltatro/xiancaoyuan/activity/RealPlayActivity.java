/*
 * Plays one camera's live stream on a SurfaceView through an EZPlayer created from the camera id
 * in the intent. The playing flag drives the button: one click starts playback and relabels the
 * button, and another click or onStop calls stop. The player reports results as messages to the
 * handler, which updates the tip text; on failure it also resets the flag and the button.
 */
package com.seltatro.xiancaoyuan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

/**
 * Live view of one camera, passed under "com.videogo.EXTRA_CAMERA_INFO". The play button starts
 * the stream and then stops it; leaving the screen stops it.
 */
public class RealPlayActivity extends BaseActivity {
	private EZPlayer player;
	private TextView tip;
	private Button playBtn;
	private boolean playing = false;

	/**
	 * Built while the activity is constructed on the main thread, so player messages are handled
	 * there and may touch the views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EZPlayer.MSG_REALPLAY_PLAY_SUCCESS:
				tip.setText("正在播放");
				break;
			case EZPlayer.MSG_REALPLAY_PLAY_FAIL:
				playing = false;
				playBtn.setText("播放");
				// arg1 carries the error code; only the offline code gets its own message.
				tip.setText(msg.arg1 == EZPlayer.ERROR_CAMERA_OFFLINE ? "设备不在线" : "播放失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.realplay_page);
		CameraInfo info = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText(info.getCameraName());
		tip = (TextView) findViewById(R.id.realplay_tip_tv);
		playBtn = (Button) findViewById(R.id.realplay_play_btn);
		player = EzvizAPI.getInstance().createPlayer(info.getCameraId());
		player.setHandler(handler);
		player.setSurfaceHold(((SurfaceView) findViewById(R.id.realplay_sv)).getHolder());
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playing) {
					stop();
				} else {
					playing = true;
					playBtn.setText("停止");
					tip.setText("正在连接...");
					player.startRealPlay();
				}
			}
		});
	}

	private void stop() {
		playing = false;
		player.stopRealPlay();
		playBtn.setText("播放");
		tip.setText("已停止");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Guarded so that leaving an idle screen never calls stopRealPlay.
		if (playing) {
			stop();
		}
	}
}
