package com.netease.pris.hd.view;

import android.view.MotionEvent;

/**
 * Callback interface that receives a fling gesture as two motion events plus velocities.
 */
public interface GestureFlingListener {
	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
