/*
 * Heartbeat task whose interval query also drives MainActivity's periodic refresh.
 */
package com.netease.pris.hd.activity;

import com.netease.pris.heartbeat.HeartBeatTask;

final class HeartbeatTask implements HeartBeatTask {

    final MainActivity activity;

    HeartbeatTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getInterval() {
        // While paused, it flags a refresh for later and returns 0 instead of posting the refresh.
        if (activity.paused) {
            activity.resumeRefresh = true;
            return 0;
        } else {
            activity.handler.post(activity.refreshRunnable);
            // Two hours in milliseconds: 2*60*60*1000 = 7,200,000.
            return 2 * 60 * 60 * 1000;
        }
    }

}
