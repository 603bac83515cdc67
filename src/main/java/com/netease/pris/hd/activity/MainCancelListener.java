/*
 * Dialog button handler for the main screen that cancels its dialog on any button and does nothing
 * else.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class MainCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
