package com.netease.pris.hd.activity;

import android.content.DialogInterface;

/**
 * The Class ExitDialogListener.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {

    /**
     * Instantiates a new exit dialog listener.
     * 
     * @param activity the activity
     */
    ExitDialogListener(AccountManagerRetweetActivity activity) {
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
        // Finishes whatever is on top of the shared stack, whichever button was pressed.
        ActivityStack.getInstance().finishTop();
    }

    /** The activity. */
    final AccountManagerRetweetActivity activity;
};
