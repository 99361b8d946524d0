/*
 * Each draw builds an oval path from the padded bounds and clips the canvas to it around the
 * normal ImageView drawing.
 */
package com.seltatro.xiancaoyuan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture clipped to a round shape (an oval in its bounds).
 */
public class SelectableRoundedImageView extends ImageView {
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		path.addOval(rect, Path.Direction.CW);
		// The save and restore pair keeps the clip to this view's own drawing; on a non-square
		// view the padded rect gives an ellipse, not a circle.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
