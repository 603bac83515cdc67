/*
 * Reacts to a broadcast by posting a NetWorkStateRunnable to a Handler on the receiving thread,
 * but only while MainActivity.getInstance() returns non-null.
 */
package com.netease.pris.hd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.netease.pris.hd.activity.MainActivity;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainActivity.getInstance() != null) {
            // new Handler() binds to the current thread's looper, so the runnable runs on that
            // thread after onReceive returns.
            new Handler().post(new NetWorkStateRunnable(this));
        }
    }
}
