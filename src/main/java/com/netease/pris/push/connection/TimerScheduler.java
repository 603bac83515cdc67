package com.netease.pris.push.connection;

/**
 * 定时器接口
 *
 */
public interface TimerScheduler {

    /**
     * 延时milliseconds毫秒
     * @param millisecond 毫秒数
     */
     void sleep(long millisecond);

    /**
     * 注销执行
     * @param callback 回调函数
     */
     void cancel(TimerCallback callback);

    /**
     * 定时执行
     * @param callback 回调函数
     * @param trigger 第一次执行时间
     */
     void schedule(TimerCallback callback, long trigger);

    /**
     * 定时执行
     * @param callback 回到函数
     * @param trigger 第一次执行时间
     * @param period 周期
     */
     void schedule(TimerCallback callback, long trigger, long period);

    /**
     * 注销所有
     */
     void cancelAll();

}
