/*
 * Offline download status listener that hands each payload to a DownloadProgressRunnable on the UI
 * thread and always returns 0.
 */
package com.netease.pris.hd.activity;

import com.netease.pris.offline.ProcessListener;

final class MainOfflineListener implements ProcessListener {

    final MainActivity activity;

    MainOfflineListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int onStatusChanged(int status, Object data) {
        // Only the data is passed on; the status code is not used.
        activity.runOnUiThread(new DownloadProgressRunnable(this, data));
        return 0;
    }
}
