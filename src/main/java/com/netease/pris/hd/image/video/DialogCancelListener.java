/*
 * Cancel listener that ends the owning MovieTask by calling its complete method when the dialog is
 * cancelled.
 */
package com.netease.pris.hd.image.video;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final MovieTask owner;

    DialogCancelListener(final MovieTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling is treated the same as finishing, so whatever complete does also runs on a
        // back press or an outside tap.
        owner.complete();
    }
}
