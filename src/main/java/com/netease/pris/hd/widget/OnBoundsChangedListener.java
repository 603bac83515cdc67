package com.netease.pris.hd.widget;

/**
 * Receives the new size of a {@link CustomFrameLayout} and its size before.
 */
public interface OnBoundsChangedListener {
    void onBoundsChanged(int width, int height, int oldWidth, int oldHeight);
}
