/*
 * Carries a response back to one waiting PendingTask or a list of them, and runs their callbacks
 * on the TaskManager's pool. It is built by PendingTask.newRequest with a mode (FLAG_FAILURE or
 * FLAG_SUCCESS), a code and a payload. It runs at priority 4, ahead of tasks left at the default
 * 1. doWork turns a byte or stream payload into a String, removes each target from the manager,
 * calls onSuccess or onFailure on targets that are not cancelled, then drops the payload.
 */
package com.netease.framework.task;

import com.netease.pris.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class RequestTask extends Task {
    public static final int FLAG_FAILURE = 0;
    public static final int FLAG_SUCCESS = 1;

    protected PendingTask owner;

    Object data;

    int mode;

    int code;

    Vector subtasks;

    public RequestTask(PendingTask task, Object data, int mode, int code) {
        super(-1);
        setPriority(4);
        owner = task;
        this.data = data;
        this.mode = mode;
        this.code = code;

    }

    public RequestTask(Vector subtask, Object data, int mode, int code) {
        super(-1);
        setPriority(4);
        subtasks = subtask;
        this.data = data;
        this.mode = mode;
        this.code = code;

    }

    /**
     * A byte[] or InputStream payload is read fully and replaced by a String decoded with the
     * platform default charset, and setData then closes the stream. Null or any other payload type
     * is left unchanged.
     */
    @SuppressWarnings("deprecation")
    public void convertDataToString() {
        if (data == null) {
            return;
        }

        byte[] bdata;
        if (data instanceof byte[]) {
            bdata = (byte[])data;
        } else if (data instanceof InputStream) {
            bdata = Utils.readAllBytes((InputStream)data);
        } else {
            return;
        }
        setData(new String(bdata));
    }

    @Override
    public void onError(int errorId, Exception ex) {

    }

    @Override
    @SuppressWarnings("deprecation")
    public void doWork() {
        convertDataToString();
        // Without a manager no callback runs; the task only drops its payload.
        if (getTaskManager() != null) {
            if (subtasks == null) {
                if (owner != null) {
                    this.owner.removeFromManager();
                    if (!owner.isCancelled()) {
                        try {
                            if (mode == FLAG_FAILURE) {
                                owner.onFailure(code, data);
                            } else {
                                owner.onSuccess(code, data);
                            }
                        } catch (Exception exception) {
                            // A callback's exception is printed and swallowed, so it neither fails
                            // this task nor stops the remaining subtasks.
                            exception.printStackTrace();
                        }
                    }
                }

            } else {

                for (int i = 0; i < subtasks.size(); i++) {

                    // Elements are cast to PendingTask, so the vector may hold only PendingTask
                    // instances or null; null entries are skipped.
                    PendingTask task = (PendingTask)subtasks.elementAt(i);
                    if (task != null) {
                        task.removeFromManager();
                        if (!task.isCancelled()) {
                            try {
                                if (mode == FLAG_FAILURE) {
                                    task.onFailure(code, data);
                                } else {

                                    task.onSuccess(code, data);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                }

            }
        }

        this.setData(null);

    }

    protected void setData(Object data) {
        setData(data, true);
    }

    /**
     * With isClosed true, an InputStream currently held is closed before it is replaced, and any
     * IOException is ignored. With false, closing the old stream is left to the caller.
     */
    protected void setData(Object data, boolean isClosed) {
        if (isClosed) {
            if ((this.data != null) && (this.data instanceof InputStream)) {
                try {
                    ((InputStream)this.data).close();
                } catch (IOException e) {
                }
            }
        }
        this.data = null;
        this.data = data;
    }

    protected int getCode() {
        return this.code;
    }

    protected Object getData() {
        return this.data;
    }

    protected void setModeAndCode(int mode, int code) {
        this.mode = mode;
        this.code = code;
    }

    public boolean isFailureMode() {
        return this.mode == FLAG_FAILURE;
    }
}
