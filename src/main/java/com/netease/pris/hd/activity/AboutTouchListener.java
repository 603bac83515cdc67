/*
 * Sets the about activity's handled flag when a touch starts (action 0, a down event). It returns
 * false, so the touch is not consumed and the view still handles it.
 */
package com.netease.pris.hd.activity;

import android.view.MotionEvent;
import android.view.View;

final class AboutTouchListener implements android.view.View.OnTouchListener {
	final AboutActivity aboutActivity;

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
        if (motionevent.getAction() == 0)
            this.aboutActivity.handled = true;
		return false;
	}

	AboutTouchListener(AboutActivity aboutactivity) {
        super();
        this.aboutActivity = aboutactivity;
	}
}
