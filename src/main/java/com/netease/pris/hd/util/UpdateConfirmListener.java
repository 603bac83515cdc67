/*
 * Dialog button handler that starts CheckVersionService with the item view's context and false,
 * then dismisses the dialog. ItemView uses it for the new-version prompt.
 */
package com.netease.pris.hd.util;

import android.content.DialogInterface;

import com.netease.update.CheckVersionService;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final ItemView itemView;

    UpdateConfirmListener(final ItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckVersionService.start(itemView.getContext(), false);
        dialog.dismiss();
    }

}
