/*
 * Advances the owning transaction by one step when a response arrives: only in state 2 does it
 * move the state to 3, store the url argument in uid and hand the transaction back to its request
 * manager. Any other state finishes the transaction.
 */
package com.netease.weibo.auth;

import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;

import java.util.Objects;

final class AccessTokenCallback extends RequestCallback {
    final AccessTokenTransaction transaction;

    AccessTokenCallback(AccessTokenTransaction transaction, RequestInfo requestInfo, String targetUrl, String callbackPrefix) {
        super(Objects.requireNonNull(requestInfo), targetUrl, callbackPrefix);
        this.transaction = transaction;
    }

    @Override
    public void onResponse(String rawCallback, String url, String param) {
        if (transaction.state != 2) {
            transaction.finish();
        } else {
            transaction.state++;
            transaction.uid = url;
            transaction.getRequestManager().executeTask(transaction);
        }
    }
}
