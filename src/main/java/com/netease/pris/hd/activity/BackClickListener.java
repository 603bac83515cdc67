package com.netease.pris.hd.activity;

import android.view.View;

/**
 * The Class BackClickListener.
 */
final class BackClickListener implements View.OnClickListener {

    /**
     * Instantiates a new back click listener.
     * 
     * @param activity the activity
     */
    BackClickListener(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Finishes the top of the shared stack, not necessarily the stored activity.
        ActivityStack.getInstance().finishTop();
    }

    /** The activity. */
    final AccountManagerRetweetActivity activity;
};
