/*
 * Runnable for the service's check thread. It prepares a Looper, runs
 * UpdateHelper.checkUpdateNotify, asks the service to stop, then blocks in Looper.loop handling
 * this thread's messages.
 */
package com.netease.update;

import android.os.Looper;

final class CheckVersionTask implements Runnable {
    
    final CheckVersionService service;
    final boolean showResult;
    
    CheckVersionTask(CheckVersionService service, boolean showResult) {
        this.service = service;
        this.showResult = showResult;
    }

    @Override
    public void run() {
        Looper.prepare();
        UpdateHelper.checkUpdateNotify(service.getApplicationContext(), showResult);
        service.stopSelf();
        Looper.loop();
    }
}
