/*
 * Receives a task's outcome with its code, type, id and payload.
 */
package com.netease.framework.task;

public interface TaskListener {
    void onSuccess(int err, int type, int id, Object data);

    void onFailure(int err, int type, int id, Object data);
}
