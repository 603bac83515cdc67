/*
 * Dispatches popup messages: what 1 calls sendForward, what 2 dismisses the popup, and any other
 * code is ignored. No looper is passed, so messages run on the looper of the thread that creates
 * the handler.
 */
package com.netease.pris.hd.view;

import android.os.Handler;
import android.os.Message;

final class RetweetMessageHandler extends Handler {
    RetweetPopuView owner;

    RetweetMessageHandler(RetweetPopuView retweetPopuView) {
        owner = retweetPopuView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            owner.sendForward();
            break;
        case 2:
            owner.dismissPopup();
            break;
        default:
            break;
        }
    }
}
