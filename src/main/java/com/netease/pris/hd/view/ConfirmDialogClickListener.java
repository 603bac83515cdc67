/*
 * Closes the confirmation dialog and then dismisses the owning comment view, whichever button was
 * pressed.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final WriteCommentView owner;

    ConfirmDialogClickListener(WriteCommentView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.dismiss();
    }
}
