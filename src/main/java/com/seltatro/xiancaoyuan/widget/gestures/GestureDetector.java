package com.seltatro.xiancaoyuan.widget.gestures;

import android.view.MotionEvent;

/**
 *  The interface for a simple gesture detector.
 *
 */
public interface GestureDetector {

	/**
	 * Set the gesture listener.
	 * @param gestureListener the listener
	 */
	void setOnGestureListener(OnGestureListener gestureListener);

	/**
	 * @return true if the user is scaling or dragging.
	 */
	boolean isScaling();

	/**
	 * The touch event.
	 * @param ev the event
	 * @return returns true if we consume the event, else false
	 */
	boolean onTouchEvent(MotionEvent ev);
}
