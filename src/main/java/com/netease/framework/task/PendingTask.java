/*
 * Base for tasks whose result arrives later through a separate RequestTask rather than from doWork
 * itself. TaskManager injects the shared TaskCallback through setCallback during submit or
 * registerTask, and every notify method does nothing while that callback is null. A response is
 * wrapped by newRequest into a RequestTask, whose doWork removes this task from the manager and
 * calls onSuccess or onFailure unless the task was cancelled.
 */
package com.netease.framework.task;

import java.util.Vector;

public abstract class PendingTask extends Task {

    TaskCallback callback;

    protected PendingTask(int type) {
        super(type);
    }

    /**
     * Hands an HTTP request to the manager's callback (the HttpDataChannel), which sends it and
     * answers through newRequest.
     */
    public void sendRequest(com.netease.framework.http.HttpRequest request) {
        notifyResult(request, this);
    }

    public RequestTask newRequest(Object data, int mode, int code) {
        return new RequestTask(this, data, mode, code);
    }

    /**
     * One response can settle several pending tasks this way: no owner is set, so each task in the
     * vector receives the same code and data.
     */
    public RequestTask newRequest(Vector tasks, Object data, int mode, int code) {
        return new RequestTask(tasks, data, mode, code);
    }

    protected abstract void onSuccess(int code, Object data);

    protected abstract void onFailure(int code, Object data);

    @Override
    public void onError(int errorId, Exception ex) {

    }

    public void setCallback(TaskCallback cb) {
        callback = cb;
    }

    protected void notifyCancelRequests(Class clz) {
        if (callback != null) {
            callback.onCancelRequests(clz);
        }
    }

    protected void notifyResult(Object data) {
        if (callback != null) {
            callback.onResult(data, this);
        }
    }

    protected void notifyResult(Object data, PendingTask task) {
        if (callback != null) {
            callback.onResult(data, task);
        }
    }

    protected void notifyCancelled() {
        if (callback != null) {
            callback.onTaskCancelled(this);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancelling is reported through onTaskCancelled.
        notifyCancelled();
    }

    /**
     * Unlike Task.run, a normal return leaves the task registered, because it stays pending until
     * its RequestTask delivers. Only an exception removes it here, after cancel has reported
     * onTaskCancelled and onError has received code 10007.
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
            removeFromManager();
        }

    }
}
