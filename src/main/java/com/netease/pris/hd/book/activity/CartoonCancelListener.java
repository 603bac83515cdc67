/*
 * Dialog button listener for the cartoon reader whose click handler does nothing, so a press has
 * only the dialog's own effect.
 */
package com.netease.pris.hd.book.activity;

import android.content.DialogInterface;

final class CartoonCancelListener implements
        android.content.DialogInterface.OnClickListener {

    CartoonCancelListener(ReadCartoonActivity bookActivity) {
        this.activity = bookActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    final ReadCartoonActivity activity;
}
