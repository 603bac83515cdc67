/*
 * Response listener that ignores item, completion, failure and cancellation events. It acts only
 * on transaction updates, where it can ask the main activity to sync one account.
 */
package com.netease.pris.hd.activity;

import com.netease.note.core.ApiResult;
import com.netease.note.core.RequestInfo;
import com.netease.note.core.ResponseListener;
import com.netease.note.core.SyncItem;
import com.netease.pris.atom.FeedType;

final class MainLoginCallback implements ResponseListener {
    final MainActivity activity;

    MainLoginCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemRemoved(int transactionId, int itemId, SyncItem item) {

    }

    @Override
    public void onItemUpdate(int transactionId, int itemId, SyncItem item) {

    }

    @Override
    public void onRequestCancelled(int transactionId, int retryCount, ApiResult apiResult) {

    }

    @Override
    public void onRequestComplete(int transactionId, int retryCount, ApiResult apiResult) {

    }

    @Override
    public void onRequestFailed(int transactionId, int retryCount, ApiResult apiResult) {

    }

    @Override
    public void onTransactionUpdate(int transactionId, int retry, RequestInfo req) {
        // A sync starts only when a non-null request's retry count is exactly 5; lower or higher
        // counts do nothing.
        if (req != null && req.getRetryCount() == 5) {
            int type = req.getType();
            // Request type 1 syncs the NetEase microblog account and type 3 the Sina one; any
            // other type, such as 2, is ignored.
            switch (type) {
                case 1:
                    activity.syncAccount(FeedType.NetEaseMblog);
                    break;
                case 3:
                    activity.syncAccount(FeedType.SinaMblog);
                    break;
                default:
                    break;
            }
        }
    }
}
