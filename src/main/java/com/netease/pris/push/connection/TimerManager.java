/*
 * Schedules callbacks through the system AlarmManager, using wakeup alarms on the elapsed-realtime
 * clock. Each callback gets a TimerEntry in entries, keyed by a fresh request code; that code is
 * embedded in the broadcast Intent's data URI, and TimerReceiver reads it back to find and fire
 * the entry. One receiver is registered when the first entry is added and unregistered once the
 * last one is cancelled. One-shot entries are removed after firing, while repeating ones stay
 * until cancel or cancelAll.
 */
package com.netease.pris.push.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.util.SparseArray;

import com.netease.pris.push.PushManagerService;

/**
 * 定时管理器
 *
 */
public class TimerManager implements TimerScheduler {
    /** 定时管理器单例 */
    private static TimerManager instance;

    /** 上下文 */
    private final Context context;

    /** 内部定时管理器 */
    private final AlarmManager alarmManager;

    /** URI */
    private static final Uri URI = Uri.parse("content://pris/timermanager");
    /** Action */
    private static final String ACTION = "com.netease.intent.action.TIMERMANAGER";
    /** Mime-Type */
    private static final String MIME_TYPE = "vnd.netease.pris/timermanager";

    /** 是否定时注册完成 */
    private static boolean registered = false;

    /** 当前Request code */
    private static int requestCounter = 0;

    /** 当前实体列表 */
    final SparseArray entries;

    /**
     * Holds this manager so that the receiver can look up entries and cancel one-shot ones after
     * they fire.
     */
    private BroadcastReceiver receiver = new TimerReceiver(this);

    private TimerManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        entries = new SparseArray();
    }

    /**
     * 获取定时管理器单例
     * @return 定时管理器
     */
    public static synchronized TimerManager getInstance() {
        if (instance == null) {
            // The context is whatever PushManagerService.getInstance() returns on the first call,
            // and later calls reuse it.
            instance = new TimerManager(PushManagerService.getInstance());
        }
        return instance;
    }

    /**
     * Linear scan by identity (==) rather than equals, so schedule() keeps each callback object to
     * one entry. Returns null when the callback has no entry.
     */
    private TimerEntry findEntry(final TimerCallback callback) {
        TimerEntry entry;
        for (int i = 0; i < entries.size(); i++) {
            entry = (TimerEntry) entries.valueAt(i);
            if (entry.callback == callback) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Codes start at 1 and grow by one per call. Each code serves as both the SparseArray key and
     * the id appended to the data URI.
     */
    private synchronized static int nextRequestCode() {
        ++requestCounter;
        return requestCounter;
    };

    /**
     * 延时时间(使用)
     * @param milliseconds 毫秒事件
     */
    @Override
    public void sleep(final long milliseconds) {
        try {
            // Blocks the calling thread; an interrupt ends the sleep early and is only logged.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销定时任务
     * @param callback 定时回调
     */
    @Override
    public void cancel(final TimerCallback callback) {
        TimerEntry entry = findEntry(callback);
        if (entry != null) {
            cancelEntry(entry);
        }
    }

    /**
     * 单次定时器
     * @param callback 定时回调
     * @param trigger 过期时间
     */
    @Override
    public void schedule(final TimerCallback callback, final long trigger) {
        schedule(callback, trigger, 0);
    }

    /**
     * 循环定时器
     * @param callback 回调
     * @param trigger 过期时间
     * @param period 周期
     */
    @Override
    public void schedule(final TimerCallback callback, final long trigger, final long period) {
        // Rescheduling a known callback cancels its pending alarm and reuses its entry and request
        // code instead of adding a second entry.
        TimerEntry entry = findEntry(callback);
        if (entry != null) {
            alarmManager.cancel(entry.pendingIntent);
        } else {
            entry = new TimerEntry();
            int requestCode = nextRequestCode();

            entry.callback = callback;
            Intent intent = new Intent(ACTION)
                .setDataAndType(ContentUris.withAppendedId(URI, requestCode),
                        MIME_TYPE);
            entry.pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            // The receiver is registered before the first entry is stored. Its filter matches both
            // the action and the MIME type, so only these alarm broadcasts reach it.
            if (entries.size() == 0 && !registered) {
                IntentFilter filter = IntentFilter.create(ACTION, MIME_TYPE);
                context.registerReceiver(receiver, filter);
                registered = true;
            }
            entries.append(requestCode, entry);
        }
        scheduleEntry(entry, trigger, period);
    }

    /**
     * Synchronized with scheduleEntry. The alarm is cancelled in every case, and an entry no
     * longer in the array is skipped by the index check.
     */
    synchronized void cancelEntry(final TimerEntry entry) {
        alarmManager.cancel(entry.pendingIntent);
        int index = entries.indexOfValue(entry);
        if (index >= 0) {
            entries.delete(entries.keyAt(index));
        }
        if (entries.size() == 0 && registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    synchronized void scheduleEntry(final TimerEntry entry,
                                    final long trigger, final long period) {
        // trigger is a delay from now, not an absolute time. For example, trigger 5000 fires about
        // five seconds after this call, and a period of 60000 then repeats every minute.
        long firstTime = SystemClock.elapsedRealtime() + trigger;
        if (period > 0) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    firstTime, period, entry.pendingIntent);
            // TimerReceiver reads this flag to decide whether to keep the entry after it fires; a
            // period of zero or less gives a one-shot alarm.
            entry.repeating = true;
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    firstTime, entry.pendingIntent);
            entry.repeating = false;
        }
    }

    /**
     * 取消所有的定时任务
     */
    @Override
    public void cancelAll() {
        // 倒序遍历，因为cancelEntry会从列表中删除实体
        for (int i = entries.size() - 1; i >= 0; i--) {
            cancelEntry((TimerEntry) entries.valueAt(i));
        }
    }
}
