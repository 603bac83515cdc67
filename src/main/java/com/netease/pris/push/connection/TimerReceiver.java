/*
 * Receives the alarm broadcasts set up by TimerManager. It maps each one back to its entry through
 * the id at the end of the Intent's data URI, then runs that entry's callback.
 */
package com.netease.pris.push.connection;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

/**
 * 定时接收器
 *
 */
final class TimerReceiver extends BroadcastReceiver {

    final TimerManager manager;

    /**
     * 构造器
     * @param timerManager {@link TimerManager}
     */
    TimerReceiver(final TimerManager timerManager) {
        this.manager = timerManager;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int id = (int) ContentUris.parseId(intent.getData());
        TimerEntry entry = (TimerEntry) manager.entries.get(id);
        if (entry != null) {
            entry.callback.fire();
            // One-shot entries are removed after their callback runs, which also unregisters this
            // receiver if it was the last entry.
            if (!entry.repeating) {
                manager.cancelEntry(entry);
            }
        }

    }
}
