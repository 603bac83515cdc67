/*
 * Receives the outcome of a feedback submission. Both paths first dismiss and clear the activity's
 * progress dialog, then a toast reports the result.
 */
package com.netease.pris.hd.activity;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.hd.R;
import com.netease.pris.protocol.PRISFbResultInfo;

final class FeedBackResultCallback extends PrisCallback {
    final FeedBackActivity activity;

    FeedBackResultCallback(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFeedbackFailed(int id, int eventCode, String msg) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            // Nulling the field makes the check above skip the dialog if another result arrives
            // later.
            activity.progressDialog = null;
        }
        ToastUtil.showToast(activity, R.string.feedback_sent_failture_text);
    }

    @Override
    public void onFeedbackResult(int id, PRISFbResultInfo resultInfo) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        // Only a non-null result that reports success closes the feedback screen. A null or
        // unsuccessful result gets the failure toast and the screen stays open.
        if (null != resultInfo && resultInfo.isSuccess()) {
            ToastUtil.showToast(activity, R.string.feedback_sent_successfully_text);
            ActivityStack.getInstance().finishTop();
        } else {
            ToastUtil.showToast(activity, R.string.feedback_sent_failture_text);
        }
    }
}
