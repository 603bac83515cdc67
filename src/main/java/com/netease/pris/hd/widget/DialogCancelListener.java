/*
 * Click listener that dismisses its WaitingDialog; WaitingDialog sets it on its cancel button.
 */
package com.netease.pris.hd.widget;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener {
    final WaitingDialog dialog;

    DialogCancelListener(WaitingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
