/*
 * Passes each message's what, arg2 and obj to the target's refreshImage; arg1 is ignored, and obj
 * must be a CachedImage or null.
 */
package com.netease.pris.hd.view;

import android.os.Handler;
import android.os.Message;

import com.netease.pris.transaction.CachedImage;

final class MessageHandler extends Handler {
    final ArticleImageCallback2 target;

    MessageHandler(ArticleImageCallback2 target) {
        super();
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        this.target.refreshImage(msg.what, msg.arg2, (CachedImage) msg.obj);
    }
}
