/*
 * Dialog button handler for the main screen that dismisses its dialog on any button, with no other
 * effect.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class MainDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
