package com.netease.qq.share;

import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;

final class TokenStep extends RequestCallback {
    
    final QqLoginTask task;

    TokenStep(QqLoginTask task, RequestInfo info, String callbackUrl, String cookie) {
        super(info, callbackUrl, cookie);
        this.task = task;
    }

    @Override
    public void onResponse(String response, String jsCode, String cookie) {
        // Valid only at STEP_AUTHORIZE (1). Moving to 2 and resubmitting makes doWork look up the
        // openid; otherwise the task is dropped.
        if (task.step != 1) {
            task.removeFromManager();
        } else {
            task.step++;
            task.accessToken = response;
            task.getTaskManager().submit(task);
        }
    }
}
