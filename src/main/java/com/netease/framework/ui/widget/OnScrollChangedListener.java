package com.netease.framework.ui.widget;

/**
 * Told each time a {@link MyHorizontalScrollView} scrolls.
 */
public interface OnScrollChangedListener {

	void onScrollChanged(int x, int y, int oldx, int oldy);
}
