/*
 * Dialog button handler that dismisses its dialog on any button and keeps the feedback screen
 * open, unlike FeedBackCancelListener.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class FeedBackDismissListener implements DialogInterface.OnClickListener {
    final FeedBackActivity activity;

    FeedBackDismissListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
