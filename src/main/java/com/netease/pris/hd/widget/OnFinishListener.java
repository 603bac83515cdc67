/*
 * Callback interface with a single no-argument method, onFinish.
 */
package com.netease.pris.hd.widget;

public interface OnFinishListener {
    void onFinish();
}
