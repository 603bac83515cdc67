/*
 * Handler that forwards every message it receives to OfflineDownloadingActivity.dispatchMessage,
 * on the looper of the thread that constructed it.
 */
package com.netease.pris.hd.activity;

import android.os.Handler;
import android.os.Message;

final class OfflineHandler extends Handler {

    final OfflineDownloadingActivity activity;

    OfflineHandler(OfflineDownloadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.dispatchMessage(msg);
    }

}
