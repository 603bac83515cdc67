/*
 * Common base for work run on TaskManager's thread pool. Each task gets a serial id at
 * construction, plus a type, a group and a priority. compareTo lets the manager's
 * PriorityBlockingQueue order waiting tasks by priority, then by age. run calls doWork unless the
 * task is cancelled, then removes it from its manager. Results reach an optional TaskListener
 * through the notify and send methods.
 */
package com.netease.framework.task;

import com.netease.logging.Logger;

public abstract class Task implements Comparable, Runnable {
    private static final boolean DEBUG = true;

    /**
     * Shared id counter; only nextId changes it, and it does so under the class lock.
     */
    static int sSequence = 0;

    @Override
    public int compareTo(Object arg0) {
        return comparePriority((Task)arg0);
    }

    long createTime = System.currentTimeMillis();

    TaskManager taskManager;

    TaskListener listener;

    int priority;

    boolean enabled;

    int group;

    int taskType;

    private int id;

    private boolean cancelled;

    protected Task(int type) {
        taskType = type;
        id = nextId();
        priority = 1;
        enabled = true;
    }

    /**
     * Ids run from 1 to 32767 and then restart: when the counter is at 32767 it resets to 0 and
     * this call returns 1. TaskManager keys its table by this id, so two live tasks share an id
     * only if 32767 newer tasks were created in between.
     */
    private static synchronized int nextId() {
        if (sSequence >= 32767) {
            sSequence = 0;
        }
        return ++sSequence;
    }

    // Higher priority sorts first; on equal priority the older task sorts first.
    public int comparePriority(Task task) {
        // Only the low 8 bits of priority count, so a priority of 260 compares the same as 4.
        int ours = priority & 0xFF;
        int theirs = task.priority & 0xFF;
        int rc = -1;

        if (ours > theirs) {
            rc = -1;
        } else if (ours < theirs) {
            rc = 1;
        } else {
            // createTime is the wall-clock millisecond at construction, so tasks built within the
            // same millisecond compare equal.
            if (createTime < task.createTime) {
                rc = -1;
            } else if (createTime > task.createTime) {
                rc = 1;
            } else {
                rc = 0;
            }
        }

        return rc;
    }

    public abstract void doWork();

    public void onError(int errorId, Exception ex) {

    }

    public void setTaskManager(TaskManager manager) {
        taskManager = manager;
    }

    public void setListener(TaskListener l) {
        listener = l;
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }

    public void setPriority(int p) {
        priority = p;
    }

    public void setGroup(int g) {
        group = g;
    }

    /**
     * Unlike notifyFailure, the caller supplies type and id, so a result can be reported under
     * values other than this task's own.
     */
    protected void sendFailure(int err, int type, int id, Object data) {
        if (listener != null) {
            if (DEBUG == true) {
                try {
                    Logger.d("notify err", "t-" + taskType + "c-" + err);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            listener.onFailure(err, type, id, data);
        }
    }

    protected void sendSuccess(int err, int type, int id, Object data) {
        if (listener != null) {
            listener.onSuccess(err, type, id, data);
        }
    }

    public void notifyFailure(int err, Object data) {
        if (listener != null) {
            if (DEBUG == true) {
                try {
                    Logger.d("notify err", "t-" + taskType + "c-" + err);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            listener.onFailure(err, taskType, id, data);
        }
    }

    public void notifySuccess(int err, Object data) {
        if (listener != null) {
            listener.onSuccess(err, taskType, id, data);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public TaskListener getListener() {
        return listener;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getGroup() {
        return group;
    }

    public int getId() {
        return id;
    }

    public int getTaskType() {
        return taskType;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void removeFromManager() {
        if (taskManager != null) {
            taskManager.removeTask(this);

        }
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * An Exception from doWork marks the task cancelled and reaches onError with code 10007.
     * Either way, the task is then dropped from its manager's table, and run expects taskManager
     * to be set, as submit does.
     */
    @Override
    public void run() {
        try {
            if (!isCancelled()) {
                doWork();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cancel();
            onError(10007, e);
        }
        taskManager.removeTask(this);
    }
};
