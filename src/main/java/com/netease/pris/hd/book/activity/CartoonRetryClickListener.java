/*
 * Dialog retry listener: any click calls showPurchaseOrLogin on the cartoon activity with no
 * chapter and false.
 */
package com.netease.pris.hd.book.activity;

import android.content.DialogInterface;

final class CartoonRetryClickListener implements
        android.content.DialogInterface.OnClickListener {

    CartoonRetryClickListener(ReadCartoonActivity bookActivity) {
        this.activity = bookActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showPurchaseOrLogin(null, false);
    }

    final ReadCartoonActivity activity;
}
