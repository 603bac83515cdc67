/*
 * Runnable whose run starts the animation held by the given LoadingView.
 */
package com.netease.pris.hd.widget;

final class LoadingViewStarter implements Runnable {
    final LoadingView loadingView;

    LoadingViewStarter(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void run() {
        loadingView.animation.start();
    }
}
