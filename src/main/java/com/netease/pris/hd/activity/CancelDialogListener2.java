/*
 * Dialog button handler that cancels the dialog it is attached to, whichever button fired, and
 * leaves the activity open.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final AccountManagerRetweetActivity activity;

    CancelDialogListener2(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

    }
}
