/*
 * Dialog button handler that only dismisses the dialog, leaving the comment view as it is.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class DismissClickListener2 implements android.content.DialogInterface.OnClickListener {
    final WriteCommentView2 owner;

    DismissClickListener2(WriteCommentView2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
