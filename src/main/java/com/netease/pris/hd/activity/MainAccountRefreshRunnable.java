/*
 * When run, passes the current visible width and height from WindowSizeManager to the main
 * activity's layout-change handler.
 */
package com.netease.pris.hd.activity;

final class MainAccountRefreshRunnable implements Runnable {

    final MainActivity activity;

    MainAccountRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.onLayoutChanged(WindowSizeManager.getInstance().getVisibleWidth(),
                WindowSizeManager.getInstance().getVisibleHeight());
    }
}
