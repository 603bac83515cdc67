/*
 * Handles the exit dialog's confirm button. Depending on the flag set by MainCheckChangeListener,
 * it either only dismisses the activity's cover or shuts the app down; the dialog is dismissed in
 * both cases.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

import com.netease.activity.util.NotifyUtils;
import com.netease.pris.hd.app.PrisHDApp;

final class MainExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainExitConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.exitDialogShown) {
            activity.dismissCover();
        } else {
            // Exit path: cancel notification 1022, apply the window animations, finish every
            // tracked activity, show the downloading page, then exit the app.
            NotifyUtils.cancelNotification(activity, 1022);
            activity.getWindow().setWindowAnimations(activity.windowAnimations);
            ActivityStack.getInstance().finishAll();
            OfflineDownloadingActivity.showDownloadingPage();
            PrisHDApp.getInstance().exitApp();
        }
        dialog.dismiss();
    }
}
