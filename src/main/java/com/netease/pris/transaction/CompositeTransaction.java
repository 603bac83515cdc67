/*
 * Coordinates child PendingTasks on behalf of a protocol task. addTask stamps each child with this
 * task's group, priority and listener, records it in a lazily created list and normally submits
 * it. When a child reports back through onSuccess or onFailure, it is removed by id and the
 * subclass handler runs under the same lock. Once the list is empty, the transaction removes
 * itself from the manager. cancel and resubmitTasks act on every recorded child.
 */
package com.netease.pris.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.TaskListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class CompositeTransaction extends BaseProtocolTask implements TaskListener {
    List tasks;
    /**
     * Zero-length array used only as the monitor that guards tasks.
     */
    Object[] taskLock = new Object[0];
    protected static final int NO_TASK_ID = -1000;
    /**
     * Set by the first addTask and never cleared, so hasAddedTasks stays true after all children
     * have finished.
     */
    boolean taskAdded = false;

    protected CompositeTransaction(int type) {
        super(type);
    }

    private void removeTask(int id) {
        if (tasks == null) {
            return;
        } else {
            synchronized (taskLock) {
                PendingTask found = null;
                for (Iterator iter = tasks.iterator(); iter.hasNext();) {
                    PendingTask task = (PendingTask) iter.next();
                    // Only the first child with a matching id is removed.
                    if (task.getId() == id) {
                        found = task;
                        break;
                    }
                }
                if (found != null) {
                    tasks.remove(found);
                }
            }
        }
    }

    protected PendingTask findTask(int id) {
        if (tasks == null) {
            return null;
        } else {
            synchronized (taskLock) {
                for (Iterator iter = tasks.iterator(); iter.hasNext();) {
                    PendingTask task = (PendingTask) iter.next();
                    if (task.getId() == id) {
                        return task;
                    }
                }
            }
        }
        return null;
    }

    public abstract void handleResult(int type, int status, int id, Object result);

    protected void addTask(PendingTask task) {
        addTask(task, true);
    }

    protected void addTask(PendingTask task, boolean doAnyway) {

        taskAdded = true;
        task.setGroup(getGroup());
        task.setPriority(getPriority());
        task.setListener(this);
        synchronized (taskLock) {
            if (tasks == null) {
                tasks = new LinkedList();
            }
            tasks.add(task);
        }
        if (doAnyway) {
            getTaskManager().submit(task);
        }
    }

    @Override
    public final void onSuccess(int type, int status, int id, Object result) {
        // The handler runs while holding the lock, and Java monitors are reentrant. A handler that
        // calls addTask therefore adds its new child before the emptiness check below, which keeps
        // the transaction registered. Example: with two children, the first success leaves one;
        // the second failure leaves none, so removeFromManager runs.
        synchronized (taskLock) {
            // A callback whose type is NO_TASK_ID skips removal and leaves the list unchanged.
            if (type != NO_TASK_ID) {
                removeTask(id);
            }
            handleResult(type, status, id, result);
        }

        if (hasNoTasks()) {
            removeFromManager();
        }
    }

    public abstract void handleError(int type, int errCode, int id, Object errData);

    @Override
    public final void onFailure(int type, int errCode, int id, Object errData) {
        synchronized (taskLock) {
            if (type != NO_TASK_ID) {
                removeTask(id);
            }
            handleError(type, errCode, id, errData);
        }

        if (hasNoTasks()) {
            removeFromManager();
        }
    }

    protected boolean hasAddedTasks() {
        return taskAdded;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (tasks != null) {
            synchronized (taskLock) {
                for (Iterator iter = tasks.iterator(); iter.hasNext();) {
                    PendingTask task = (PendingTask) iter.next();
                    task.cancel();
                }
            }
        }
    }

    protected void resubmitTasks() {
        if (tasks == null) {
            return;
        }
        synchronized (taskLock) {
            for (Iterator iter = tasks.iterator(); iter.hasNext();) {
                PendingTask task = (PendingTask) iter.next();
                // Only children the manager no longer knows by id are submitted again, so a child
                // that is still queued is not duplicated. This is also how children added with
                // doAnyway false get submitted.
                if (getTaskManager().getTask(task.getId()) == null) {
                    getTaskManager().submit(task);
                }
            }
        }
    }

    protected boolean hasNoTasks() {
        return tasks == null || tasks.size() == 0;
    }

}
