package com.netease.pris.push;

import com.netease.logging.Logger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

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
        String packageName = context.getPackageName();
        Intent service = new Intent();
        // Implicit intent built from the package name. It reaches a service registered for this
        // action and category.
        service.setAction(packageName + ".ACTION");
        service.addCategory(packageName + ".CATEGORY");
        context.startService(service);
    }
}
