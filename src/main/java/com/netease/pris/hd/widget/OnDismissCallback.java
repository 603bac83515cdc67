/*
 * No-argument callback that WaitingDialog invokes from its onStop.
 */
package com.netease.pris.hd.widget;

public interface OnDismissCallback {
    void onDismiss();
}
