/*
 * Starts a minimum-priority thread that runs a Looper and blocks the constructor until that Looper
 * exists, so getLooper never returns null after construction. quit stops the loop, which ends run
 * and the thread.
 */
package com.netease.pris.mall.view;

import android.os.Looper;

/**
 * 线程类
 *
 */
public class LooperThread implements Runnable {
    /** 保存Looper实例的成员变量 */
    private Looper looper;

    /** 对象锁 */
    final private Object lock = new Object();

    /**
     * 构造函数,其中调用线程的start方法
     */
    public LooperThread(String name) {
        Thread thread = new Thread(null, this, name);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        // 等待looper变量的初始化完毕
        synchronized (lock) {
            // The loop covers spurious wakeups; an interrupt is ignored and waiting continues.
            while (looper == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 获取线程的Looper实例的方法
     * @return Looper对象
     */
    public Looper getLooper() {
        return looper;
    }

    /**
     * 退出线程
     */
    public void quit() {
        looper.quit();
    }

    @Override
    public void run() {
        // The Looper is published and waiters are notified under the same lock the constructor
        // waits on.
        synchronized (lock) {
            Looper.prepare();
            looper = Looper.myLooper();
            lock.notifyAll();
        }
        // Blocks here until quit is called.
        Looper.loop();
    }
}
