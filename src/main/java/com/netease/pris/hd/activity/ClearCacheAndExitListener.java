/*
 * Dialog button handler that cancels the app notification with id 1022 through the application
 * instance, then finishes the top activity on ActivityStack; ClearCacheListener does exactly the
 * same steps.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

import com.netease.activity.util.NotifyUtils;
import com.netease.pris.hd.app.PrisHDApp;

final class ClearCacheAndExitListener implements android.content.DialogInterface.OnClickListener {

    final OfflineDownloadingActivity activity;

    ClearCacheAndExitListener(OfflineDownloadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NotifyUtils.cancelNotification(PrisHDApp.getInstance(), 1022);
        ActivityStack.getInstance().finishTop();
    }

}
