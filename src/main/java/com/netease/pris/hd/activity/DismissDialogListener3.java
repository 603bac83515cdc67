/*
 * Dialog button handler whose only action is to dismiss the dialog that was clicked.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class DismissDialogListener3 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
