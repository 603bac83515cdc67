package com.netease.pris.hd.activity;

import android.content.DialogInterface;

/**
 * The Class NoOpClickListener.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Instantiates a new no op click listener.
     * 
     * @param activity the activity
     */
    NoOpClickListener(AccountManagerRetweetActivity activity) {
        // The click handler does nothing, so pressing a button only closes the dialog through its
        // default button handling.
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

    }

    /** The activity. */
    final AccountManagerRetweetActivity activity;
};
