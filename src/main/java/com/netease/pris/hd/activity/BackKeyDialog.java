package com.netease.pris.hd.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * The Class BackKeyDialog.
 */
final class BackKeyDialog extends Dialog {

    /**
     * Instantiates a new back key dialog.
     * 
     * @param activity the activity
     * @param context the context
     * @param theme the theme
     */
    BackKeyDialog(AccountManagerRetweetActivity activity, Context context,
            int theme) {
        super(context, theme);
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The base result is computed first and still returned.
        boolean handled = super.onKeyUp(keyCode, event);
        // Only the Back key release finishes the top activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().finishTop();
        }
        return handled;
    }

    /** The activity. */
    final AccountManagerRetweetActivity activity;
};
