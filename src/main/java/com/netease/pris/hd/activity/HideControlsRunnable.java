/*
 * Posted task that calls the viewer activity's showControls when it runs.
 */
package com.netease.pris.hd.activity;

final class HideControlsRunnable implements Runnable {

    final ImageViewScanActivity activity;

    HideControlsRunnable(ImageViewScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showControls();
    }
};
