package com.seltatro.xiancaoyuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.seltatro.xiancaoyuan.R;

/**
 * A loading indicator laid over a screen's content (the circle row of load_progress) until
 * loadingSuccess() hides it.
 */
public class LoadingProgress extends FrameLayout {

	public LoadingProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.load_progress, this);
		findViewById(R.id.all_circle_progress_linear).setVisibility(VISIBLE);
	}

	public void loadingSuccess() {
		setVisibility(GONE);
	}
}
