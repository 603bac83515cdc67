/*
 * Dialog button handler whose click does nothing beyond what the dialog itself does when a button
 * is pressed.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    NoopClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no operation.
    }

}
