/*
 * Dialog button handler that starts CheckVersionService from the subscribe details activity with
 * false as its second argument, then dismisses the dialog that was clicked.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

import com.netease.update.CheckVersionService;

final class CheckVersionListener implements android.content.DialogInterface.OnClickListener {

    final SubscribeDetailsActivity1 activity;

    CheckVersionListener(SubscribeDetailsActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckVersionService.start(activity, false);
        dialog.dismiss();
    }

}
