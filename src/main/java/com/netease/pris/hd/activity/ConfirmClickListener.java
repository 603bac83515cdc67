/*
 * Dialog button handler that has MainActivity call showOdmPopup; the clicked dialog and the button
 * index are both ignored.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showOdmPopup();
    }

}
