/*
 * On a message whose what is 0, shows the no-TOC dialog on ReadBookActivity.instance if that
 * instance is set; any other message is ignored.
 */
package com.netease.pris.hd.book.activity;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

    RefreshHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 && ReadBookActivity.instance != null) {
            ReadBookActivity.instance.showNoTocDialog();
        }
    }

}
