package com.netease.pris.push;

import com.netease.logging.Logger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.netease.pris.notify.PushManager;
import com.netease.pris.util.PhoneUtil;

class PushStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only connectivity changes with a usable network start the service. A null action would
        // throw here.
        if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }
        if (!PhoneUtil.isNetworkAvailable(context)) {
            return;
        }
        Logger.log("StartReceiver", "onReceive:");
        // The app's push manager starts the service through its action and category and binds
        // it, so that pushed messages reach the notifications and the message centre.
        PushManager.getInstance().startPush();
    }
}
