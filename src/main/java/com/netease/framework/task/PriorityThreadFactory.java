/*
 * Creates TaskManager's pool threads, each set one step below Thread.NORM_PRIORITY so it yields to
 * normal-priority threads.
 */
package com.netease.framework.task;

import java.util.concurrent.ThreadFactory;

final class PriorityThreadFactory implements ThreadFactory {

    final TaskManager manager;

    PriorityThreadFactory(TaskManager mgr) {
        manager = mgr;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    }
}
