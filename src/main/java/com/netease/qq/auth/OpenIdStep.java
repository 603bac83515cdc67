/*
 * Callback that advances its task only when the task is at step 2. There it bumps the step, stores
 * the url argument as accessToken and resubmits the task; at any other step the task is removed
 * from its manager.
 */
package com.netease.qq.auth;

import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;

final class OpenIdStep extends RequestCallback {

    final AuthTask task;

    OpenIdStep(AuthTask task, RequestInfo info, String callbackUrl, String cookie) {
        super(info, callbackUrl, cookie);
        this.task = task;
    }

    @Override
    public void onResponse(String result, String url, String cookie) {
        if (task.step != 2) {
            task.removeFromManager();
        } else {
            task.step++;
            task.accessToken = url;
            task.getTaskManager().submit(task);
        }
    }

}
