/*
 * Switches a page between its real content and an overlay that shows either a loading row or a
 * no-data message. The constructor takes a RelativeLayout whose first child is the content. It
 * adds the inflated load_progress layout as a further child and reveals the circle or linear
 * loading row chosen by type. setContentShown flips visibility between content and overlay, with
 * an optional fade. empty turns the overlay into a no-data message, and a later
 * setContentShown(false, …) turns it back into the loading row.
 */
package com.seltatro.xiancaoyuan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.R;

/**
 * type must be CIRCLE or LINEAR; any other value leaves type_linear null, and init throws a
 * NullPointerException when it sets that row visible.
 */
public class CustomLoadProgress {
	private Context context;
	private RelativeLayout contentView;
	private RelativeLayout loadView;
	private RelativeLayout rootView;
	private LayoutInflater inflater;
	private LinearLayout type_linear;
	private TextView type_text;
	private LinearLayout nodata_linear;
	private TextView nodata_text;
	private int type;
	public static int CIRCLE = 0;
	public static int LINEAR = 1;

	/**
	 * @param type
	 *            type 0 CIRCLE; 1 linear;两种loading样式
	 */
	public CustomLoadProgress(Context context, LayoutInflater inflater,
			View rootview, int type) {
		this.context = context;
		this.inflater = inflater;
		this.rootView = (RelativeLayout) rootview;
		this.type = type;
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		// Child 0 is read before loadView is added; addView appends to the end, so the content
		// stays at index 0 and the overlay is drawn after it.
		contentView = (RelativeLayout) rootView.getChildAt(0);
		loadView = (RelativeLayout) inflater.inflate(R.layout.load_progress,
				null);
		rootView.addView(loadView);
		if (type == CIRCLE) {
			type_linear = (LinearLayout) loadView
					.findViewById(R.id.all_circle_progress_linear);
			type_text = (TextView) loadView
					.findViewById(R.id.all_circle_progress_text);
		} else if (type == LINEAR) {
			type_linear = (LinearLayout) loadView
					.findViewById(R.id.all_linear_progress_linear);
			type_text = (TextView) loadView
					.findViewById(R.id.all_linear_progress_text);
		}
		type_linear.setVisibility(View.VISIBLE);
	}

	/**
	 * animate only adds the fades, and the final visibility is the same either way. The
	 * non-animated path clears any fade still running from an earlier animated call.
	 */
	public void setContentShown(boolean shown, boolean animate) {
		if (shown) {
			if (animate) {
				loadView.startAnimation(AnimationUtils.loadAnimation(context,
						android.R.anim.fade_out));
				contentView.startAnimation(AnimationUtils.loadAnimation(
						context, android.R.anim.fade_in));
			} else {
				loadView.clearAnimation();
				contentView.clearAnimation();
			}
			loadView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				loadView.startAnimation(AnimationUtils.loadAnimation(context,
						android.R.anim.fade_in));
				contentView.startAnimation(AnimationUtils.loadAnimation(
						context, android.R.anim.fade_out));
			} else {
				loadView.clearAnimation();
				contentView.clearAnimation();
			}
			loadView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			// Loading again after empty() brings the loading row back in place of the no-data row.
			type_linear.setVisibility(View.VISIBLE);
			// nodata_linear stays null until empty() has run at least once.
			if (nodata_linear != null) {
				nodata_linear.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Works on top of either loading style: it hides whichever row init chose and shows the shared
	 * nodata row, looking the views up again on every call.
	 */
	public void empty(String text) {
		loadView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		nodata_linear = (LinearLayout) loadView.findViewById(R.id.nodata_linear);
		nodata_text = (TextView) loadView.findViewById(R.id.nodata_text);
		nodata_linear.setVisibility(View.VISIBLE);
		type_linear.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		nodata_text.setText(text);
	}
}
