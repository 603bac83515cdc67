/*
 * Reloads the current article's images, then asks the activity to send its delayed message with
 * argument 0, in that order.
 */
package com.netease.pris.hd.activity;

final class ScanRefreshRunnable implements Runnable {

    final ImageViewScanActivity activity;

    ScanRefreshRunnable(ImageViewScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadCurrentArticleImages();
        activity.sendDelayedMessage(0);
    }
};
