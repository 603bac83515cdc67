package com.netease.pris.hd.widget;

/**
 * Receives the new size of a {@link CustomRelativeLayout} and its size before (a smaller height
 * means the soft keyboard came up).
 */
public interface OnRectChangedListener {
    void onRectChanged(int width, int height, int oldWidth, int oldHeight);
}
