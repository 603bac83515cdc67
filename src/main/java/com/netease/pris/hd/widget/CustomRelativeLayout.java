/*
 * Reports each size change to a single listener, given the new and the old width and height, once
 * RelativeLayout has processed it.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener each change of its size.
 */
public class CustomRelativeLayout extends RelativeLayout {

	private OnRectChangedListener listener;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public void setOnRectChangedListener(OnRectChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A null listener is skipped, so sizes can change before anyone listens; a later setter
		// call replaces the listener.
		if (listener != null) {
			listener.onRectChanged(w, h, oldw, oldh);
		}
	}
}
