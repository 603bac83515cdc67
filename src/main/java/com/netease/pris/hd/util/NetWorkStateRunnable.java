/*
 * Runnable that asks the MainActivity singleton to refresh its network views; run does not use the
 * stored receiver.
 */
package com.netease.pris.hd.util;

import com.netease.pris.hd.activity.MainActivity;

final class NetWorkStateRunnable implements Runnable {

    final NetWorkStateReceiver receiver;

    NetWorkStateRunnable(NetWorkStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        MainActivity.getInstance().updateNetworkViews();
    }
}
