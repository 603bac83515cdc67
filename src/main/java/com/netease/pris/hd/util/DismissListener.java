/*
 * Dialog button handler that only dismisses its dialog. ItemView uses it for the acknowledge
 * button of the not-supported notice.
 */
package com.netease.pris.hd.util;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    final ItemView itemView;

    DismissListener(final ItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
