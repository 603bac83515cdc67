/*
 * Clears the activity's dialogShown flag whenever the dialog it is attached to is dismissed, by
 * any means.
 */
package com.netease.pris.hd.book.activity;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final ReadBookActivity activity;

    DialogDismissListener(ReadBookActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        activity.dialogShown = false;
    }

}
