/*
 * When run, resizes the content center's page-turning view to the current visible width and height
 * from the shared WindowSizeManager.
 */
package com.netease.pris.hd.activity;

final class ContentCenterRefreshRunnable implements Runnable {

    final ContentCenterActivity1 activity;

    ContentCenterRefreshRunnable(ContentCenterActivity1 activity) {
        this.activity = activity;
    }

    public void run() {
        activity.turnpageView.setSize(WindowSizeManager.getInstance().getVisibleWidth(),
                WindowSizeManager.getInstance().getVisibleHeight());
    }
}
