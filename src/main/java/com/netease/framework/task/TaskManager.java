/*
 * Runs Task objects on a ThreadPoolExecutor whose work queue is a PriorityBlockingQueue, so
 * waiting tasks start in Task.compareTo order. A Hashtable from task id to task supports lookup
 * and cancellation. submit wires each task to this manager and, for a PendingTask, to the
 * TaskCallback, then registers and executes it; finished tasks drop out through removeTask.
 * setListener must come before submit, because the callback is copied into the task at submit
 * time. Cancelling marks tasks and removes them from the table, but a task that is already running
 * is not interrupted.
 */
package com.netease.framework.task;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/***
 * This class is dedicated to handling asynchronous task lanucher and
 * processing.
 */

public class TaskManager {
    private static int sCounter = 0;

    /**
     * The same object serves as the executor's work queue, so clearing it discards tasks that have
     * not started yet.
     */
    PriorityBlockingQueue queue = new PriorityBlockingQueue();

    int maxThreads;

    Hashtable tasks = new Hashtable();

    ThreadPoolExecutor executor;

    TaskCallback listener;

    boolean started;

    boolean stopped;

    Task currentTask;

    /**
     * Serials wrap from 32767 back to 1 like Task ids, but come from a separate counter.
     */
    public static synchronized int nextSerial() {
        if (sCounter >= 32767) {
            sCounter = 0;
        }
        return ++sCounter;
    }

    /**
     * Reserves number consecutive serials and returns the first one; for number <= 0 it returns
     * the last serial issued and reserves nothing. Example: with the counter at 10, number 5
     * returns 11 and leaves the counter at 15. If counter + number would reach 32767, the counter
     * restarts at 0 and the block starts at 1.
     */
    public static synchronized int reserveSerials(int number) {
        int base = 0;
        if (number <= 0) {
            base = sCounter;
        } else {
            if (sCounter + number >= 32767) {
                sCounter = 0;
            }
            base = sCounter + 1;
            sCounter += number;
        }
        return base;
    }

    public TaskManager() {
        this(5, 3);
    }

    public TaskManager(int maxThreads, int corePool) {
        this.maxThreads = maxThreads;

        // ThreadPoolExecutor adds threads beyond the core size only when its queue refuses an
        // element, and an unbounded PriorityBlockingQueue never refuses. At most corePool tasks
        // therefore run at once.
        executor = new ThreadPoolExecutor(corePool, 30, 2 * 1000,
                TimeUnit.MICROSECONDS, queue);

        executor.setThreadFactory(new PriorityThreadFactory(this));

    }

    public Task getTask(Integer id) {
        synchronized (tasks) {
            return (Task)tasks.get(id);
        }
    }

    /**
     * The new priority affects only later comparisons; PriorityBlockingQueue does not re-sort an
     * element that is already queued.
     */
    public void setTaskPriority(int id, int priority) {
        Integer taskId = new Integer(id);
        Task task = null;
        synchronized (tasks) {
            task = (Task)tasks.get(taskId);
        }
        if (task != null) {
            task.setPriority(priority);
        }
    }

    public void submit(Task task) {

        if (task == null) {
            return;
        }
        task.setTaskManager(this);
        Integer tasai = new Integer(task.getId());
        // The callback is copied now, so a later setListener does not reach tasks that were
        // already submitted.
        if (task instanceof PendingTask) {
            PendingTask pendTask = (PendingTask)task;
            pendTask.setCallback(listener);
        }
        // The task is registered before execute, so it is in the table before its own run can
        // remove it.
        synchronized (tasks) {
            tasks.put(tasai, task);
        }
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();

            if (task instanceof PendingTask) {
                ((PendingTask)task).onSuccess(0, null);
            } else {
                task.notifyFailure(0, null);
            }
            // Rejection, such as after executor shutdown, takes the task back out of the table.
            tasks.remove(tasai);
        }

    }

    /**
     * Only tasks still in the table can be cancelled by id; an id that is finished, unknown or
     * already cancelled is ignored.
     */
    public void cancelTask(int id) {
        Integer taskId = new Integer(id);
        Task task = null;
        synchronized (tasks) {
            task = (Task)tasks.remove(taskId);
        }
        if (task != null) {
            task.cancel();
        }
    }

    public void setListener(TaskCallback l) {
        listener = l;
    }

    /**
     * Table and queue are cleared first so no waiting task starts; executor.shutdown still lets
     * running tasks finish.
     */
    public void shutdown() {
        stopped = true;
        if (executor != null) {
            try {
                tasks.clear();
                queue.clear();
                executor.shutdown();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Groups of 0 or below are ignored, so tasks left in the default group 0 cannot be cancelled
     * this way.
     */
    public void cancelGroup(int group) {
        if (group <= 0) {
            return;
        }

        synchronized (tasks) {
            Enumeration grps = tasks.elements();
            while (grps.hasMoreElements()) {
                Task t = (Task)grps.nextElement();
                if (t == null) {
                    continue;
                }
                if (t.getGroup() == group) {
                    t.cancel();
                    tasks.remove(new Integer(t.getId()));
                }
            }
        }
    }

    /**
     * Any group, including 0, is accepted, and the callback is told after the table lock is
     * released.
     */
    public void setGroupPriority(int group, int p) {
        synchronized (tasks) {
            Enumeration grps = tasks.elements();
            while (grps.hasMoreElements()) {
                Task t = (Task)grps.nextElement();
                if (t == null) {
                    continue;
                }
                if (t.getGroup() == group) {
                    t.setPriority(p);
                }
            }
        }
        if (listener != null) {
            listener.onGroupPriorityChanged(group, p);
        }
    }

    public void removeTask(Task task) {

        Integer taskId = new Integer(task.getId());
        synchronized (tasks) {
            task = (Task)tasks.remove(taskId);
        }
    }

    /**
     * Wires and records the task exactly as submit does, but does not execute it.
     */
    public void registerTask(Task task) {
        if (task == null) {
            return;
        }
        task.setTaskManager(this);
        if (task instanceof PendingTask) {
            ((PendingTask)task).setCallback(listener);
        }
        Integer taskId = new Integer(task.getId());
        synchronized (tasks) {
            tasks.put(taskId, task);
        }
    }

    public TaskCallback getListener() {
        return listener;
    }

    /**
     * The queue is cleared first so waiting tasks never start. Every registered task is then
     * cancelled, and a PendingTask also reports onTaskCancelled.
     */
    public void cancelAll() {
        queue.clear();
        synchronized (tasks) {
            Enumeration grps = tasks.elements();
            while (grps.hasMoreElements()) {
                Task t = (Task)grps.nextElement();
                if (t == null) {
                    continue;
                }
                t.cancel();
            }
            tasks.clear();
        }

    }
}
