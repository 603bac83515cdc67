/*
 * Negative-button handler for the unbind dialog; it does nothing, and the dialog closes through
 * the platform's normal button handling.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class UnbindCancelListener implements DialogInterface.OnClickListener {
    final UnbindDialogClickListener owner;

    UnbindCancelListener(UnbindDialogClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
