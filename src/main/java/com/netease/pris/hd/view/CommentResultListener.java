package com.netease.pris.hd.view;

import android.os.Bundle;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.protocol.AtomResult;

final class CommentResultListener extends PrisCallback {
    RetweetPopuView owner;
    CommentResultListener(RetweetPopuView retweetPopuView) {
        owner = retweetPopuView;
    }
    /**
     * Handles the result of the source request. It rebuilds the title and summary, then either
     * posts a comment or finishes at once.
     */
    @Override
    public void onPairEvent(int requestId, String title, String abs,
            boolean finished) {
        if (owner.sourceRequestId == requestId) {
            // Saved before displaySummary is overwritten below. The comment is posted with this
            // earlier value.
            String oldAbs = owner.displaySummary;

            // Null parts become an empty string, so the formatted text never shows null.
            owner.displayTitle = owner.context.getString(R.string.web_format_text,
                    (owner.displaySummary == null) ? "" : owner.displaySummary,
                    (title == null) ? "" : title);
            owner.displaySummary = owner.context.getString(R.string.web_format_text,
                    (owner.displaySummary == null) ? "" : owner.displaySummary,
                    (abs == null) ? "" : abs);
            if (owner.retweetCheck.isChecked()) {
                owner.commentRequestId = SubscribeManager.getInstance().postComment(
                        owner.sourceId, owner.sourceType, oldAbs);
            } else {
                RetweetPopuView.postMessage(owner, 1);
            }
        }
    }

    @Override
    public void onProtocolEventM(int requestId, AtomResult data) {
        // On success it toasts, stores data.entries as the account, and relaunches the current
        // activity before finishing the popup.
        if (owner.commentRequestId == requestId) {
            ToastUtil.showToast(owner.context,
                    owner.getResources().getString(R.string.comment_success));
            PrisHDApp.getInstance().setPendingList(data.entries);
            ActivityStack.getInstance().relaunchCurrent((Bundle) null);
            RetweetPopuView.postMessage(owner, 1);
        }
    }

    @Override
    public void onStringEventR(int requestId, int code, String message) {
        // Failure only toasts. No finish message is posted, so the popup stays open.
        if (owner.commentRequestId == requestId) {
            ToastUtil.showToast(owner.context,
                    owner.getResources().getString(R.string.comment_fail));
        }
    }
}
