/* Stand-in for andbase's AbSlidingButton (no registry serves andbase): an on/off switch drawn from five images;
 * the track shows through the mask shape under the frame, and the thumb sits right when checked, left when not.
 * A click toggles it (CompoundButton.performClick). */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class AbSlidingButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap bottom;
	private Bitmap frame;
	private Bitmap mask;
	private Bitmap unpressed;
	private Bitmap pressed;

	public AbSlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/** bottom = the sliding track, frame = the border, mask = its shape, unpressed/pressed = the thumb. */
	public void setImageResource(int bottom, int frame, int mask, int unpressed, int pressed) {
		this.bottom = BitmapFactory.decodeResource(getResources(), bottom);
		this.frame = BitmapFactory.decodeResource(getResources(), frame);
		this.mask = BitmapFactory.decodeResource(getResources(), mask);
		this.unpressed = BitmapFactory.decodeResource(getResources(), unpressed);
		this.pressed = BitmapFactory.decodeResource(getResources(), pressed);
		requestLayout();
		invalidate();
	}

	private boolean ready() {
		return bottom != null && frame != null && mask != null && unpressed != null && pressed != null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ready()) {
			setMeasuredDimension(Math.max(frame.getWidth(), mask.getWidth()), Math.max(frame.getHeight(), mask.getHeight()));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!ready()) {
			return;
		}
		Bitmap thumb = isPressed() ? pressed : unpressed;
		float thumbX = isChecked() ? getWidth() - thumb.getWidth() : 0;
		// The track is centred under the thumb, so its left half shows when checked and its right half when not.
		float trackX = thumbX + thumb.getWidth() / 2f - bottom.getWidth() / 2f;
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawBitmap(bottom, trackX, top(bottom), paint);
		canvas.drawBitmap(mask, 0, top(mask), maskPaint);
		canvas.restoreToCount(layer);
		canvas.drawBitmap(frame, 0, top(frame), paint);
		canvas.drawBitmap(thumb, thumbX, top(thumb), paint);
	}

	/** Centres an image vertically. */
	private float top(Bitmap bitmap) {
		return (getHeight() - bitmap.getHeight()) / 2f;
	}
}
