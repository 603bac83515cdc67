package com.netease.weibo.auth;

import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;

import java.util.Objects;

final class AuthorizeCallback extends RequestCallback {
    final WeiboLoginTransaction transaction;

    AuthorizeCallback(WeiboLoginTransaction transaction, RequestInfo requestInfo, String targetUrl, String callbackPrefix) {
        super(Objects.requireNonNull(requestInfo), targetUrl, callbackPrefix);
        this.transaction = transaction;
    }

    @Override
    public void onResponse(String rawCallback, String url, String param) {
        // The literal 1 is STATE_AUTHORIZE, and incrementing it gives STATE_ACCESS_TOKEN. The
        // redirect url is kept in uid as the code. Any other state ends the transaction.
        if (transaction.state != 1) {
            transaction.removeFromManager();
        } else {
            transaction.state++;
            transaction.uid = url;
            transaction.getTaskManager().submit(transaction);
        }
    }
}
