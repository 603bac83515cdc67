package com.netease.pris.hd.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The pages of the guide: a fling turns one page; a fling on past the last page tells the
 * selection listener that the guide is done.
 */
public class GuidGallery extends Gallery {

	private SelectionListener selectionListener;

	public GuidGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean next = velocityX < 0;
		if (next && getSelectedItemPosition() == getCount() - 1) {
			if (selectionListener != null) {
				selectionListener.onSelected();
			}
			return true;
		}
		onKeyDown(next ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, null);
		return true;
	}
}
