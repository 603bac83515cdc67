/*
 * Dialog button handler that finishes PRISActivityUpdate, closing the update screen whichever
 * dialog or button triggered it.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class UpdateFinishListener implements android.content.DialogInterface.OnClickListener {

    final PRISActivityUpdate activity;

    UpdateFinishListener(PRISActivityUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
