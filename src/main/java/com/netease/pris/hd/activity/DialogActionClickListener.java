package com.netease.pris.hd.activity;

import android.app.Dialog;
import android.view.View;

/**
 * The Class DialogActionClickListener.
 */
final class DialogActionClickListener implements View.OnClickListener {

    /**
     * Instantiates a new dialog action click listener.
     * 
     * @param activity the activity
     * @param dialog the dialog
     */
    DialogActionClickListener(AccountManagerRetweetActivity activity,
            Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The bindAccountEntry click is handled by the activity first, and only then is the dialog
        // dismissed.
        activity.onClick(activity.bindAccountEntry);
        dialog.dismiss();
    }

    /** The activity. */
    final AccountManagerRetweetActivity activity;

    /** The dialog. */
    final Dialog dialog;
};
