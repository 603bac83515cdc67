/*
 * Quit confirmation handler. It applies the main activity's window animations, finishes every
 * activity tracked by ActivityStack and exits the app, with no cover or notification step.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

import com.netease.pris.hd.app.PrisHDApp;

final class MainQuitListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainQuitListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.getWindow().setWindowAnimations(activity.windowAnimations);
        ActivityStack.getInstance().finishAll();
        PrisHDApp.getInstance().exitApp();
    }
}
