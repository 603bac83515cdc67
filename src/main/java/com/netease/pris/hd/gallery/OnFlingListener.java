package com.netease.pris.hd.gallery;

import android.view.MotionEvent;

/**
 * An interface will be called when fling gesture occured.
 */
public interface OnFlingListener {
	/**
	 * @param e1
	 * @param e2
	 * @param velocityX
	 * @param velocityY
	 * @return If the listener has consumed the event, return true, else return
	 *         false.
	 * @see android.view.GestureDetector.OnGestureListener#onFling(MotionEvent,
	 *      MotionEvent, float, float)
	 */
	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
