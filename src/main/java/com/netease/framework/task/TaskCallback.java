/*
 * Receives events from PendingTasks and the TaskManager: results, cancellations, group priority
 * changes, idle notices and cancel-by-class requests.
 */
package com.netease.framework.task;

public abstract class TaskCallback {
    protected TaskManager taskManager;

    public abstract void onTaskCancelled(PendingTask task);

    public abstract void onResult(Object data, PendingTask task);

    public abstract void onIdle();

    public abstract void onCancelRequests(Class clz);

    public abstract void onGroupPriorityChanged(int group, int priority);

    public TaskCallback(TaskManager manager) {
        this.taskManager = manager;
    }
}
