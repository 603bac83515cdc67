/*
 * Dialog button handler that closes the dialog first and then dismisses the comment view's popup.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class ConfirmDismissListener implements android.content.DialogInterface.OnClickListener {
    final WriteCommentView2 owner;

    ConfirmDismissListener(WriteCommentView2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.dismissPopup();
    }
}
