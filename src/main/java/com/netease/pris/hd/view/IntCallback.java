/*
 * Callback that receives a current index as its only argument.
 */
package com.netease.pris.hd.view;

public interface IntCallback {
    void onIndexChanged(int currentIndex);
}
