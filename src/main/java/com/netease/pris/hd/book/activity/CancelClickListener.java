/*
 * Dialog button listener that closes the dialog on any click and takes no other action.
 */
package com.netease.pris.hd.book.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    @SuppressWarnings("unused")
    private BookTocActivity activity;
}
