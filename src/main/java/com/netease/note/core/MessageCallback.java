package com.netease.note.core;

import android.os.Handler;
import android.os.Message;

import com.netease.framework.task.TaskListener;

/**
 * Receives what a social transaction reports, on the thread that created it (the screen's): a
 * RequestInfo or SyncItem through handlePayload, an error through handleResult. requestId is the
 * id ApiClient.submit returned. Every report is also passed on to ListenerRegistry.
 */
public abstract class MessageCallback extends Handler implements TaskListener {
    private static final int MSG_PAYLOAD = 1;
    private static final int MSG_RESULT = 2;

    public abstract void handleResult(int requestId, int type, ApiResult result);

    public abstract void handlePayload(int requestId, int type, Object payload);

    @Override
    public void onSuccess(int err, int type, int id, Object data) {
        obtainMessage(MSG_PAYLOAD, id, type, data).sendToTarget();
    }

    @Override
    public void onFailure(int err, int type, int id, Object data) {
        ApiResult result = data instanceof ApiResult ? (ApiResult)data
                : new ApiResult(-1, err, null, ApiResult.describeCode(err));
        obtainMessage(MSG_RESULT, id, type, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PAYLOAD) {
            handlePayload(msg.arg1, msg.arg2, msg.obj);
        } else {
            handleResult(msg.arg1, msg.arg2, (ApiResult)msg.obj);
        }
        ListenerRegistry.getInstance().dispatch(msg.arg1, msg.arg2, msg.obj);
    }
}
