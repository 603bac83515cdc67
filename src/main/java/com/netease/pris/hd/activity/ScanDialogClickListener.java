package com.netease.pris.hd.activity;

import android.content.DialogInterface;

/**
 * The Class ScanDialogClickListener.
 */
final class ScanDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Instantiates a new scan dialog click listener.
     * 
     * @param activity the activity
     */
    ScanDialogClickListener(ImageViewScanActivity activity) {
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
        // Clears nextDialogShown before dismissing, whichever button was pressed.
        activity.nextDialogShown = false;
        dialog.dismiss();
    }

    /** The activity. */
    final ImageViewScanActivity activity;
};
