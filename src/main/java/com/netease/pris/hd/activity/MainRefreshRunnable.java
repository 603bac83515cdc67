/*
 * When run, refreshes the main activity's odmPopup.
 */
package com.netease.pris.hd.activity;

final class MainRefreshRunnable implements Runnable {

    final MainActivity activity;

    MainRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.odmPopup.refresh();
    }
}
