/*
 * Runnable that makes MsgCenterActivity recompute its content size through adjustContentSize on
 * the thread that runs it.
 */
package com.netease.pris.hd.activity;

final class MsgCenterRefreshRunnable implements Runnable {

    final MsgCenterActivity activity;

    MsgCenterRefreshRunnable(MsgCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adjustContentSize();
    }

}
