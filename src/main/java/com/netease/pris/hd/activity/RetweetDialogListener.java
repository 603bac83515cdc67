package com.netease.pris.hd.activity;

import android.content.DialogInterface;

/**
 * The Class RetweetDialogListener.
 */
final class RetweetDialogListener implements DialogInterface.OnClickListener {

    /**
     * Instantiates a new retweet dialog listener.
     * 
     * @param activity the activity
     */
    RetweetDialogListener(AccountManagerRetweetActivity activity) {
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
        // The positive button saves. The neutral button discards: the result and avatar flags are
        // cleared before returning to the info view. Other buttons do nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.saveProfile();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                activity.resultOk = false;
                activity.avatarChanged = false;
                activity.returnToInfoView();
                break;
        }
    }

    /** The activity. */
    final AccountManagerRetweetActivity activity;
};
