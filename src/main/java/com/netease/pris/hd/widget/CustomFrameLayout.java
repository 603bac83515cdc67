/*
 * Passes each size change on to at most one listener, after the FrameLayout has handled it through
 * the superclass call.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells its listener each change of its size.
 */
public class CustomFrameLayout extends FrameLayout {

	private OnBoundsChangedListener listener;

	public CustomFrameLayout(Context context) {
		super(context);
	}

	public void setOnBoundsChangedListener(OnBoundsChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set the change is simply absorbed, and setting a new listener replaces
		// the earlier one.
		if (listener != null) {
			listener.onBoundsChanged(w, h, oldw, oldh);
		}
	}
}
