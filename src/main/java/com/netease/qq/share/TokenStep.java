/*
 * Callback that authorize() attaches to the login request. When the task is still at step 1, it
 * saves the token, moves to step 2 and resubmits so that doWork fetches the openid; at any other
 * step the task is removed.
 */
package com.netease.qq.share;

import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;

final class TokenStep extends RequestCallback {
    
    final QqLoginTask task;

    TokenStep(QqLoginTask task, RequestInfo info, String url, String callbackUrl) {
        super(info, url, callbackUrl);
        this.task = task;
    }

    @Override
    public void onResponse(String token, String code, String extra) {
        if (task.step != 1) {
            task.removeFromManager();
        } else {
            task.step++;
            task.accessToken = token;
            task.getTaskManager().submit(task);
        }
    }
}
