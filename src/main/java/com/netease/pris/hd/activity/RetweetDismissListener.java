package com.netease.pris.hd.activity;

import com.netease.pris.hd.widget.OnPopupDismissedListener;

/**
 * The Class RetweetDismissListener.
 */
final class RetweetDismissListener implements OnPopupDismissedListener {

    /**
     * Instantiates a new retweet dismiss listener.
     * 
     * @param activity the activity
     */
    RetweetDismissListener(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see com.netease.pris.hd.widget.OnPopupDismissedListener#onPopupDismissed()
     */
    @Override
    public void onPopupDismissed() {
        // Clears the flag once the popup is gone, so the activity no longer treats a popup as on
        // screen.
        activity.popupShowing = false;
    }

    /** The activity. */
    final AccountManagerRetweetActivity activity;
};
