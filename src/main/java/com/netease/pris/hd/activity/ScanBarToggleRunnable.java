/*
 * Toggles the viewer's controls, using actionIconPanel's visibility as the current state: a
 * VISIBLE panel calls hideControls, while INVISIBLE or GONE calls showControls.
 */
package com.netease.pris.hd.activity;

import android.view.View;

final class ScanBarToggleRunnable implements Runnable {

    final ImageViewScanActivity activity;

    ScanBarToggleRunnable(ImageViewScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean show = activity.actionIconPanel.getVisibility() == View.VISIBLE ? false
                : true;
        if (show) {
            activity.showControls();
        } else {
            activity.hideControls();
        }
    }
};
