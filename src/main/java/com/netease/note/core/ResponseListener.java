package com.netease.note.core;

/**
 * A screen that follows every social transaction through ListenerRegistry, whoever started it.
 */
public interface ResponseListener {
    void onTransactionUpdate(int transactionId, int type, RequestInfo info);

    void onItemUpdate(int transactionId, int type, SyncItem item);

    void onItemRemoved(int transactionId, int type, SyncItem item);

    void onRequestComplete(int transactionId, int type, ApiResult result);

    void onRequestFailed(int transactionId, int type, ApiResult result);

    void onRequestCancelled(int transactionId, int type, ApiResult result);
}
