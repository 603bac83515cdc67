/*
 * Supplies a MessageCallback for ArticleCommentActivity whose result and payload handlers both do
 * nothing, so any message delivered to it is ignored.
 */
package com.netease.pris.hd.popu;

import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;

final class CommentEmptyListener extends MessageCallback {

    final ArticleCommentActivity activity;

    CommentEmptyListener(final ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(int requestId, int type, ApiResult result) {
    }

    @Override
    public void handlePayload(int requestId, int type, Object payload) {

    }

}
