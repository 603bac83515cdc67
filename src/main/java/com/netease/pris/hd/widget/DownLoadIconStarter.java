/*
 * Runnable whose run starts the animation held by the given DownLoadIconView.
 */
package com.netease.pris.hd.widget;

final class DownLoadIconStarter implements Runnable {
    final DownLoadIconView iconView;

    DownLoadIconStarter(DownLoadIconView iconView) {
        this.iconView = iconView;
    }

    @Override
    public void run() {
        iconView.animation.start();
    }
}
