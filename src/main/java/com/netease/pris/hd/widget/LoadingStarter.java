/*
 * Starts the loading view's animation when run, for example when posted to a view or handler.
 */
package com.netease.pris.hd.widget;

final class LoadingStarter implements Runnable {
    final UnitLoadingView loadingView;

    LoadingStarter(UnitLoadingView view) {
        loadingView = view;
    }

    @Override
    public void run() {
        loadingView.animation.start();
    }
}
