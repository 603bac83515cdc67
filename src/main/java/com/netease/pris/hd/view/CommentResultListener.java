/*
 * Handles the result events for a share popup. When the pair event for the popup's request
 * arrives, it builds two formatted strings from the title and abstract, then either posts a
 * comment or goes straight on through sendMessage(1). postComment replaces the popup's requestId,
 * so only that new id passes the later checks. A successful comment hands the returned entries to
 * the app as its pending list and relaunches the current activity.
 */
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
    @Override
    public void onPairEvent(int requestId, String title, String abs,
            boolean finished) {
        // Each callback ignores any id other than owner.requestId.
        if (owner.requestId == requestId) {
            // Saved before content is overwritten below. The comment is posted with this
            // earlier value.
            String oldAbs = owner.content;

            // A null content, title or abstract is formatted as an empty string.
            owner.neteaseUrl = owner.context.getString(R.string.web_format_text,
                    (owner.content == null) ? "" : owner.content,
                    (title == null) ? "" : title);
            owner.content = owner.context.getString(R.string.web_format_text,
                    (owner.content == null) ? "" : owner.content,
                    (abs == null) ? "" : abs);
            if (owner.commentCheck.isChecked()) {
                // Overwriting the id means a repeated pair event for the old request no longer
                // matches.
                owner.requestId = SubscribeManager.getInstance().postComment(
                        owner.sourceUrl, owner.articleId, oldAbs);
            } else {
                owner.sendMessage(1);
            }
        }
    }

    @Override
    public void onCommentAdded(int requestId, AtomResult data) {
        if (owner.requestId == requestId) {
            ToastUtil.showToast(owner.context,
                    owner.getResources().getString(R.string.comment_success));
            PrisHDApp.getInstance().setPendingList(data.entries);
            ActivityStack.getInstance().relaunchCurrent((Bundle) null);
            owner.sendMessage(1);
        }
    }

    @Override
    public void onCommentAddFailed(int requestId, int code, String message) {
        // Failure only shows a toast and, unlike success, does not call sendMessage(1).
        if (owner.requestId == requestId) {
            ToastUtil.showToast(owner.context,
                    owner.getResources().getString(R.string.comment_fail));
        }
    }
}
