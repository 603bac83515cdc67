/*
 * Consumes every touch event on its view by returning true. On a release (action 1), the event is
 * first offered to the view's own onTouchEvent, and editing ends only when the view does not
 * handle it.
 */
package com.netease.pris.hd.activity;

import android.view.MotionEvent;
import android.view.View;

final class TouchOutsideListener implements android.view.View.OnTouchListener {
	final MainActivity activity;

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		if (motionevent.getAction() == 1) {
			// a release not handled by the view ends editing
			if (!view.onTouchEvent(motionevent)) {
				activity.currentEditUnit.collapse();
				activity.helpListView.removeAllViews();
				activity.helpListView.setVisibility(View.GONE);
			}
			return true;
		} else {
			return true;
		}
	}

	TouchOutsideListener(MainActivity mainactivity) {
        super();
		activity = mainactivity;
	}
}
