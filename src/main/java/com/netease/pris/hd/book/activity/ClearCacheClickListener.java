/*
 * Dialog button listener that passes each Integer in the activity's resultList, in list order, to
 * the request manager's setCacheMode, then dismisses the dialog.
 */
package com.netease.pris.hd.book.activity;

import android.content.DialogInterface;

import com.netease.pris.transaction.RequestManager;

final class ClearCacheClickListener implements DialogInterface.OnClickListener {
    ClearCacheClickListener(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        int size = this.activity.resultList.size();
        for (int index = 0; index < size; index++) {
            // Entries are cast to Integer, so an element of another type throws ClassCastException
            // before the dialog is dismissed.
            int state = ((Integer) this.activity.resultList.get(index)).intValue();
            RequestManager.getInstance().setCacheMode(state);
        }
        dialog.dismiss();
    }

    private BookTocActivity activity;
}
