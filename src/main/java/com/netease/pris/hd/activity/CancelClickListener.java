package com.netease.pris.hd.activity;

import android.content.DialogInterface;

/**
 * The Class CancelClickListener.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * Instantiates a new cancel click listener.
     * 
     * @param activity the activity
     */
    CancelClickListener(CoverActivity activity) {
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
        // cancel() rather than dismiss(), so the dialog's cancel listener also runs.
        dialog.cancel();
    }

    /** The activity. */
    final CoverActivity activity;
}
