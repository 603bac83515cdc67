/*
 * Runnable that unregisters a dialog holder from its owner and then dismisses the dialog, but only
 * while the dialog still has a window.
 */
package com.netease.pris.hd.image.video;

final class DismissDialogRunnable implements Runnable {

    final DialogHolder dialogOwner;

    DismissDialogRunnable(DialogHolder holder) {
        dialogOwner = holder;
    }

    @Override
    public void run() {
        dialogOwner.owner.removeDialogHolder(dialogOwner);
        // A dialog whose window is null is skipped, so dismiss is never called on it.
        if (dialogOwner.dialog.getWindow() != null) {
            dialogOwner.dialog.dismiss();
        }
    }
}
