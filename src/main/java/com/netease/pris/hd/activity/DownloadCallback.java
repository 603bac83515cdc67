/*
 * Process listener that passes each status change to the UI thread by posting a
 * SubscribeProgressRunnable, then returns 0.
 */
package com.netease.pris.hd.activity;

import com.netease.pris.offline.ProcessListener;

final class DownloadCallback implements ProcessListener {

    final SubscribeDetailsActivity1 activity;

    DownloadCallback(SubscribeDetailsActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public int onStatusChanged(int status, Object result) {
        // The status code is dropped here; only the result object reaches the runnable.
        activity.runOnUiThread(new SubscribeProgressRunnable(this, result));
        return 0;
    }

}
