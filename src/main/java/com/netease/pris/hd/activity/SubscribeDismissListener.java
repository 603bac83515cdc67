/*
 * Dialog button handler that just closes the clicked dialog; the stored SubscribeDetailsActivity1
 * is not touched by the click.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class SubscribeDismissListener implements android.content.DialogInterface.OnClickListener {

    final SubscribeDetailsActivity1 activity;

    SubscribeDismissListener(SubscribeDetailsActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
