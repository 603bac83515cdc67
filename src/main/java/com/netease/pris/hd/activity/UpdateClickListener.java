package com.netease.pris.hd.activity;

import android.content.DialogInterface;

import com.netease.pris.hd.app.PrisHDApp;
import com.netease.update.UpdateHelper;

/**
 * The Class UpdateClickListener.
 */
final class UpdateClickListener implements DialogInterface.OnClickListener {

    /**
     * Instantiates a new update click listener.
     * 
     * @param activity the activity
     */
    UpdateClickListener(CoverActivity activity) {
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
        // The check runs against the application object, not the stored activity, for any button.
        UpdateHelper.checkUpdateDownload(PrisHDApp.getInstance());
    }

    /** The activity. */
    final CoverActivity activity;
}
