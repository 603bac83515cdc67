/*
 * Dialog button listener that asks the activity to dispatch task 302 with the activity's subscribe
 * object and no other arguments, then dismisses the dialog.
 */
package com.netease.pris.hd.book.activity;

import android.content.DialogInterface;

final class SubscribeClickListener implements DialogInterface.OnClickListener {
    SubscribeClickListener(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.activity.dispatchTask(302, null, null, this.activity.subscribe);
        dialog.dismiss();
    }

    private BookTocActivity activity;
}
