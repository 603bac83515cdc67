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
    public void onResponse(String token, String code, String extra) {
        // The literal 1 is STATE_AUTHORIZE, and incrementing it gives STATE_ACCESS_TOKEN. The
        // code is kept in uid. Any other state ends the transaction.
        if (transaction.state != 1) {
            transaction.removeFromManager();
        } else {
            transaction.state++;
            transaction.uid = code;
            transaction.getTaskManager().submit(transaction);
        }
    }
}
