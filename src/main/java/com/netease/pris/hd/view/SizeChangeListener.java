/*
 * Callback that receives a view's new width and height.
 */
package com.netease.pris.hd.view;

public interface SizeChangeListener {
    public void onSizeChanged(int w, int h);
}
