package com.netease.pris.push.connection;

/**
 * 定时器回调
 *
 */
public interface TimerCallback {
    /**
     * 触发事件
     */
    void fire();
}
