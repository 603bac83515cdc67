/*
 * Reports the outcome of posting a comment from the popup. A payload means success and a result
 * means failure. Either case shows a toast naming the current source, then calls
 * owner.sendMessage(1).
 */
package com.netease.pris.hd.view;

import com.netease.activity.util.ToastUtil;
import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;
import com.netease.pris.hd.R;

final class RetweetCommentCallback extends MessageCallback {
    RetweetPopuView owner;

    RetweetCommentCallback(RetweetPopuView retweetPopuView) {
        owner = retweetPopuView;
    }

    @Override
    public void handlePayload(int requestId, int accountId, Object payload) {
        // The toast is skipped once the owner's context is cleared, but sendMessage(1) still runs.
        if (owner.context != null) {
            ToastUtil.showToast(owner.context,
                    owner.context.getString(R.string.weibo_comment_successfully_text,
                            owner.getWeiboName(owner.currentSource)));
        }

        owner.sendMessage(1);
    }

    @Override
    public void handleResult(int requestId, int accountId, ApiResult result) {
        // A failure that carries an error message shows the source name joined directly to that
        // message. Otherwise it shows a generic failure text formatted with the source name.
        if (result != null && result.errorMessage != null) {
            if (owner.context != null) {
                ToastUtil.showToast(owner.context,
                        owner.getWeiboName(owner.currentSource) + result.errorMessage);
            }
        } else {
            if (owner.context != null) {
                ToastUtil.showToast(owner.context,
                        owner.context.getString(R.string.weibo_comment_fail_text,
                                owner.getWeiboName(owner.currentSource)));
            }
        }

        owner.sendMessage(1);
    }
}
