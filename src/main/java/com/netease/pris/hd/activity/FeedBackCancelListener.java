/*
 * Dialog button handler that, whichever button is pressed, finishes the topmost activity tracked
 * by the shared ActivityStack rather than only closing the dialog.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class FeedBackCancelListener implements DialogInterface.OnClickListener {
    final FeedBackActivity activity;

    FeedBackCancelListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        ActivityStack.getInstance().finishTop();
    }
}
