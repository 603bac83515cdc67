/*
 * Negative button of the comment exit dialog. It only cancels the dialog, so the comment screen
 * and its typed text remain.
 */
package com.netease.pris.hd.popu;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {

    final ArticleCommentActivity activity;

    CancelDialogListener(ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // cancel is used instead of dismiss, so any cancel listener set on the dialog is also
        // notified.
        dialog.cancel();
    }

}
