/*
 * Confirms a logout. It clears the dialog reference, logs out through RequestManager, resets the
 * user config and stored accounts, and refreshes the main screen from the network. It then opens
 * the account manager and asks it to pop up the login view.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.AccountStore;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LogoutConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {

        activity.dialog = null;
        RequestManager.getInstance().logout();
        PrisConfig.resetUserConfig();
        AccountStore.clearAccounts(activity);
        MainActivity.getInstance().refreshFromNet();
        Bundle data = new Bundle();
        data.putBoolean("need_popup_login_view", true);
        // Passing -1 keeps the default single-top and reorder-to-front flags; the bundle carries
        // the login popup request.
        IntentParams params = new IntentParams(false, -1, data);
        ActivityStack.getInstance().startActivityWithFlags(AccountManagerRetweetActivity.class, params);
    }
}
