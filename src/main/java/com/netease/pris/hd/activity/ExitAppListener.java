/*
 * Dialog button handler for OfflineDownloadingActivity that cancels the notification with id 1022,
 * may relaunch WelcomeActivity, and then calls closeIfCurrent. The relaunch happens only when the
 * action is 7 and ActivityStack reports no previous activity, so closing the last screen still
 * leaves a launcher-style start in a new task.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.netease.activity.util.NotifyUtils;
import com.netease.pris.hd.app.PrisHDApp;

final class ExitAppListener implements android.content.DialogInterface.OnClickListener {

    final OfflineDownloadingActivity activity;
    final int                        action;

    ExitAppListener(OfflineDownloadingActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NotifyUtils.cancelNotification(PrisHDApp.getInstance(), 1022);
        if (action == 7) {
            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // With an activity below this one, closing it reveals that activity, so only a log
            // line is written and nothing is launched.
            if (ActivityStack.getInstance().hasPrevious()) {
                Log.v(activity.logTag, "MainActivity exit");
            } else {
                Log.v(activity.logTag, "MainActivity not exit");
                // NEW_TASK is set because this launch happens when no previous activity is left on
                // the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }
        activity.closeIfCurrent();
    }

}
