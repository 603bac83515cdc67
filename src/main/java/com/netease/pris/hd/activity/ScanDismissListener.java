package com.netease.pris.hd.activity;

import com.netease.pris.hd.widget.OnDismissCallback;

/**
 * The Class ScanDismissListener.
 */
final class ScanDismissListener implements OnDismissCallback {

    /**
     * Instantiates a new scan dismiss listener.
     * 
     * @param activity the activity
     */
    ScanDismissListener(ImageViewScanActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see com.netease.pris.hd.widget.OnDismissCallback#onDismiss()
     */
    @Override
    public void onDismiss() {
        // Makes ImageSaveCallback drop its next result, so no further image is saved or requested.
        activity.downloadingAll = true;
    }

    /** The activity. */
    final ImageViewScanActivity activity;
};
