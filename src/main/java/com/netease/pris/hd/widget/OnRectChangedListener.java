package com.netease.pris.hd.widget;

/**
 * Receives a rectangle as position plus width and height.
 */
public interface OnRectChangedListener {
    void onRectChanged(int x, int y, int width, int height);
}
