/*
 * Callback interface receiving a single int index.
 */
package com.netease.pris.hd.widget;

public interface IntListener {
    void onIntReceived(int index);
}
