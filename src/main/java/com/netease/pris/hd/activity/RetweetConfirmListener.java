package com.netease.pris.hd.activity;

import android.content.DialogInterface;

/**
 * The Class RetweetConfirmListener.
 */
final class RetweetConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Instantiates a new retweet confirm listener.
     * 
     * @param activity the activity
     */
    RetweetConfirmListener(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.
     * content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button this listener is attached to logs out and exits. `which` is ignored.
        activity.logoutAndExit();
    }

    /** The activity. */
    final AccountManagerRetweetActivity activity;
};
