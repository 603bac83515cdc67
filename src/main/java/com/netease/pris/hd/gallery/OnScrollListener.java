/*
 * Callback that receives scroll events with both motion events and distances.
 */
package com.netease.pris.hd.gallery;

import android.view.MotionEvent;

public interface OnScrollListener {
	boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY);
}
