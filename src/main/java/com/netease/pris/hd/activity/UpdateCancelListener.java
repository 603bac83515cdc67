/*
 * Dialog button handler that resets PRISActivityUpdate's download state and puts the activity's
 * progress dialog back to 0, so a new attempt starts from an empty bar.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class UpdateCancelListener implements android.content.DialogInterface.OnClickListener {

    final PRISActivityUpdate activity;

    UpdateCancelListener(PRISActivityUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resetDownloadState();
        activity.progressDialog.setProgress(0);
    }

}
