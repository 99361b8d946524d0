package com.seltatro.xiancaoyuan.widget.gestures;

/**
 * Receives a GestureDetector's events. A scaleFactor above 1 enlarges around (focusX, focusY), and
 * below 1 shrinks.
 */
public interface OnGestureListener {

	/**
	 * Called when the user is dragging.
	 * @param dx change in x dimension
	 * @param dy change in y dimension
	 */
	void onDrag(float dx, float dy);

	/**
	 * Called when the user is scaling.
	 * @param scaleFactor the increase or decrease factor
	 * @param focusX scale x focus
	 * @param focusY scale y focus
	 */
	void onScale(float scaleFactor, float focusX, float focusY);

	/**
	 * Called when the user has navigate fast.
	 * @param startX x touch position on start
	 * @param startY y touch position on start
	 * @param velocityX x velocity
	 * @param velocityY y velocity
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);
}
