/*
 * Handler tied to a given Looper that adds no message handling of its own; it serves to post work
 * onto that looper's thread.
 */
package com.netease.pris.mall.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperHandler extends Handler {
    
    public LooperHandler(Looper looper) {
        super(looper);
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
