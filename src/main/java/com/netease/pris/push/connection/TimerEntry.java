package com.netease.pris.push.connection;

import android.app.PendingIntent;

/**
 * 定时器实体
 *
 */
class TimerEntry {
    /** 回调函数 */
    public TimerCallback callback;

    /** 是否重复执行 */
    public boolean repeating;

    /** 下一次执行 */
    public PendingIntent pendingIntent;
}
