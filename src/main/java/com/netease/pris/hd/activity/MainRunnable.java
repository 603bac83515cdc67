/*
 * Runnable that makes MainActivity call notifyRefreshTime on whichever thread runs it.
 */
package com.netease.pris.hd.activity;

class MainRunnable implements Runnable {

    final MainActivity activity;

    MainRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.notifyRefreshTime();
    }

}
