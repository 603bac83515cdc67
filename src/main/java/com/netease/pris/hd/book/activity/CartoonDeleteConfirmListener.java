/*
 * Dialog listener for the cartoon reader: a click on any button passes the activity's current
 * refreshTaskId to RequestManager.setCacheMode, then dismisses the clicked dialog.
 */
package com.netease.pris.hd.book.activity;

import android.content.DialogInterface;

import com.netease.pris.transaction.RequestManager;

final class CartoonDeleteConfirmListener implements
        android.content.DialogInterface.OnClickListener {

    CartoonDeleteConfirmListener(ReadCartoonActivity bookActivity) {
        this.activity = bookActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestManager.getInstance().setCacheMode(this.activity.refreshTaskId);
        dialog.dismiss();
    }

    final ReadCartoonActivity activity;
}
