package com.seltatro.xiancaoyuan.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

/**
 * Countdown button for SMS codes. A click runs the click listener the screen set (android:onClick
 * too), then disables the button and counts down "N" + textAfter each second; at the end it shows
 * textBefore again. A countdown under way is kept in App.map, so onCreate of a new screen carries
 * it on.
 */
public class TimeButton extends Button implements View.OnClickListener {

	private static final String TIME = "time";
	private static final String CTIME = "ctime";
	// No initializer: the superclass constructor may already have set it from android:onClick.
	private OnClickListener mOnclickListener;
	private long lenght = 60 * 1000;
	private String textBefore = "点击获取验证码";
	private String textAfter = "秒后重新获取";
	private long time;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			time -= 1000;
			if (time <= 0) {
				setEnabled(true);
				setText(textBefore);
				App.map.clear();
			} else {
				setText(time / 1000 + textAfter);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if (l instanceof TimeButton) {
			super.setOnClickListener(l);
		} else {
			mOnclickListener = l;
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
		App.map = new HashMap<String, Long>();
		App.map.put(TIME, lenght);
		App.map.put(CTIME, System.currentTimeMillis());
		countDown(lenght);
	}

	/**
	 * Carries on a countdown that another screen started and that has not ended yet.
	 */
	public void onCreate(Bundle bundle) {
		if (App.map == null || App.map.isEmpty()) {
			return;
		}
		long left = App.map.get(TIME) - (System.currentTimeMillis() - App.map.get(CTIME));
		if (left > 0) {
			countDown(left / 1000 * 1000 + 1000);
		}
	}

	private void countDown(long ms) {
		handler.removeCallbacks(tick);
		time = ms;
		setEnabled(false);
		setText(time / 1000 + textAfter);
		handler.postDelayed(tick, 1000);
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}
}
