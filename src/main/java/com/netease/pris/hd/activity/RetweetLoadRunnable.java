package com.netease.pris.hd.activity;

import android.view.Gravity;

final class RetweetLoadRunnable implements Runnable {

    final AccountManagerRetweetActivity activity;

    RetweetLoadRunnable(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Focusability is set before showAtLocation so the popup takes focus when shown. refreshLayout()
        // then applies the current state.
        activity.loginPopup.dialog.setFocusable(true);
        activity.loginPopup.dialog.showAtLocation(activity.managerView,
                Gravity.CENTER, 0, 0);
        activity.loginPopup.dialog.refreshLayout();
    }

};
