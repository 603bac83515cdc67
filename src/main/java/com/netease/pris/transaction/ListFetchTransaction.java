/*
 * Runs a list request as a composite transaction: type 700 sends the default request, and type 701
 * uploads the given items. doWork removes the task without sending anything when the user is a
 * guest or no request can be built. A status-0 response is handed to a ParseTask created in
 * newRequest, and the onFailure path may queue a further 701 transaction carrying returned items.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.RequestTask;
import com.netease.note.core.RequestInfo;
import com.netease.pris.protocol.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ListFetchTransaction extends CompositeTransaction {
    List items;

    protected ListFetchTransaction(int type, List srcItems) {
        super(type);
        items = srcItems;

    }

    public static ListFetchTransaction newUploadTransaction(List srcItems) {
        return new ListFetchTransaction(701, srcItems);
    }

    /**
     * Keeps only non-null requests whose mode is 1 or higher; a mode-0 request is dropped.
     */
    void addValidItem(ArrayList list, RequestInfo request) {
        if (request != null && request.getMode() >= 1) {
            list.add(request);
        }
    }

    public static ListFetchTransaction newFetchTransaction() {
        return new ListFetchTransaction(700, null);
    }

    @Override
    public RequestTask newRequest(Object data, int status, int accountType) {
        if (status == 0) {
            return new ParseTask(this, this, data, status, accountType);
        } else {
            return super.newRequest(data, status, accountType);
        }
    }

    @Override
    public void doWork() {
        if (!RequestManager.getInstance().isGuest()) {
            PrisRequest request = null;
            switch (getTaskType()) {
                case 700:
                    request = RequestBuilder.createDefaultRequest();
                    break;
                case 701:
                    request = RequestBuilder.createListUploadRequest(items);
                    break;
                default:
                    break;
            }
            if (request == null) {
                removeFromManager();
            } else {
                sendRequest(request);
            }
        } else {
            removeFromManager();
        }
    }

    @Override
    public void handleResult(int type, int status, int id, Object result) {
        getTaskType();
    }

    @Override
    protected void onSuccess(int id, Object result) {
        notifyFailure(id, null);
    }

    @Override
    public void handleError(int type, int errCode, int id, Object errData) {
        notifyFailure(type, null);
    }

    @Override
    protected void onFailure(int id, Object error) {
        switch (getTaskType()) {
            case 700:
            case 701: {
                // A non-empty ArrayList becomes the items of a child 701 transaction. addTask
                // makes this transaction its listener and submits it. Any other value, including
                // null, notifies success and removes this task. An empty list does neither, so the
                // task stays registered.
                if (error != null && error instanceof ArrayList) {
                    ArrayList list = (ArrayList) error;
                    if (list.size() > 0) {
                        addTask(new ListFetchTransaction(701, list));
                    }
                } else {
                    notifySuccess(id, null);
                    removeFromManager();
                }
            }
                break;
            default:
                break;
        }
    }

    public int getType() {
        return getTaskType();
    }
}
