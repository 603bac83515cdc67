/*
 * Callback interface with a single no-argument method, onDone.
 */
package com.netease.pris.hd.widget;

public interface DoneListener {
    void onDone();
}
