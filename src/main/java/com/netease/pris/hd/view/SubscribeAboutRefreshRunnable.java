/*
 * Re-binds the owner's recommend list with its buy button, passing true.
 */
package com.netease.pris.hd.view;

final class SubscribeAboutRefreshRunnable implements Runnable {
    SubscribeAboutRefreshRunnable(SubscribeAboutView1 subscribers) {
        this.owner = subscribers;
    }

    SubscribeAboutView1 owner;

    @Override
    public void run() {
        owner.bindRecommendList(owner.buyButton, true);
    }
}
