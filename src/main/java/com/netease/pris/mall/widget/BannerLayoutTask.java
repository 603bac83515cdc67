/*
 * Runnable that requests a new layout pass for the banner view and its dot indicator layout.
 */
package com.netease.pris.mall.widget;

final class BannerLayoutTask implements Runnable {

    final BannerView owner;

    BannerLayoutTask(BannerView v) {
        this.owner = v;
    }

    @Override
    public void run() {
        owner.requestLayout();
        owner.dotLayout.requestLayout();
    }
}
