/*
 * Runnable that toggles the soft keyboard for SubscribeDetailsActivity1 through the system
 * InputMethodManager.
 */
package com.netease.pris.hd.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {

    final SubscribeDetailsActivity1 activity;

    ShowKeyboardRunnable(SubscribeDetailsActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so
        // running this twice undoes itself.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
