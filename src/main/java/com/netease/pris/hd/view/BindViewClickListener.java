/*
 * Toggles an account binding from one button: a bound account is unregistered and the listener
 * refreshed; otherwise the account listener is removed and the activity refreshed.
 */
package com.netease.pris.hd.view;

import android.view.View;

final class BindViewClickListener implements android.view.View.OnClickListener {
    final AccountRetweetBindView owner;

    BindViewClickListener(AccountRetweetBindView accountbindview) {
        owner = accountbindview;
    }

    @Override
    public void onClick(View v) {
        if (owner.bound) {
            owner.unregisterCallback();
            if (owner.listener != null)
                owner.listener.refresh();
        } else {
            owner.unregisterAccountListener();
            owner.refreshActivity();
        }
    }
}
