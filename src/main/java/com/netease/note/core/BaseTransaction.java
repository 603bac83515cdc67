package com.netease.note.core;

import com.netease.framework.task.PendingTask;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.transaction.RequestManager;

/**
 * A social transaction (4096 login, 4097 publish or share): doWork sends the request of the
 * current step through notifyResult(HttpRequest), the reply comes back as text to
 * onSuccess(String) or onFailure(int, String), and onComplete may then resubmit the transaction
 * to its TaskManager for the next step. Results go to the listener (notifySuccess, notifyFailure).
 */
public abstract class BaseTransaction extends PendingTask {

    protected BaseTransaction(int type) {
        super(type);
    }

    /** The body of a reply. */
    public abstract void onSuccess(String body);

    /** An error reply: its status and its body, if any. */
    public abstract void onFailure(int status, String body);

    /** Runs after each reply body has been handled. */
    protected void onComplete(int code, Object data) {
    }

    // HttpDataChannel delivers a reply's data through onFailure(code, data) and an error through
    // onSuccess(status, data); see RequestTask.FLAG_FAILURE.
    @Override
    protected final void onFailure(int code, Object data) {
        onSuccess(data instanceof String ? (String)data : null);
        onComplete(code, data);
    }

    @Override
    protected final void onSuccess(int status, Object data) {
        onFailure(status, data instanceof String ? (String)data : null);
    }

    /**
     * Stores the account the login has bound for the current user and marks it done (step 5),
     * before it is reported.
     */
    protected void setAccountInfo(RequestInfo info) {
        info.setRetryCount(5);
        RequestManager manager = RequestManager.getInstance();
        WeiboAccountStore.saveAccount(manager.getContext(), manager.getUserAccountOrDefault(), info);
    }
}
