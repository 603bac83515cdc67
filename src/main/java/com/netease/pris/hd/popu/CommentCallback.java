/*
 * Reacts to network results for the comment popup, acting only when the request id equals one the
 * activity stored. A pair event for the stored retweet id goes to shareComment. A successful add
 * hands the returned entries to the app as a pending list, relaunches the current activity, toasts
 * success and closes the popup. A failed add only toasts, and the popup stays open.
 */
package com.netease.pris.hd.popu;

import android.os.Bundle;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.protocol.AtomResult;

final class CommentCallback extends PrisCallback {

    final ArticleCommentActivity activity;

    CommentCallback(final ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPairEvent(int requestId, String key, String value, boolean succ) {
        // The key and value are forwarded whatever succ reports.
        if (activity.retweetId == requestId) {
            this.activity.shareComment(key, value);
        }
    }

    @Override
    public void onCommentAdded(int requestId, AtomResult result) {
        if (this.activity.requestId == requestId) {
            // Set before relaunchCurrent so the pending list is already in place when the current
            // activity is relaunched.
            PrisHDApp.getInstance().setPendingList(result.entries);
            ActivityStack.getInstance().relaunchCurrent((Bundle) null);
            ToastUtil.showToast(activity, this.activity.getString(R.string.comment_success));
            // Closing comes after the toast, which uses this activity as its context.
            ActivityStack.getInstance().finishTop();
            activity.overridePendingTransition(0, R.anim.popu_top_to_bottom);
        }
    }

    @Override
    public void onCommentAddFailed(int requestId, int type, String errorMsg) {
        if (this.activity.requestId == requestId) {
            ToastUtil.showToast(activity, this.activity.getString(R.string.comment_fail));
        }
    }

}
