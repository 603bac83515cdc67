/*
 * Delivers a decoded bitmap, on the thread that owns this handler, to every callback waiting on
 * its path, then removes that path's queue.
 */
package com.netease.pris.reader.page;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.List;

final class CartoonResultHandler extends Handler {
    final CartoonImageManager manager;

    CartoonResultHandler(CartoonImageManager imgManager) {
        manager = imgManager;
    }


    public void handleMessage(Message message) {
        // message.obj is the [path, bitmap] pair posted by DecodeHandler. The bitmap is null when
        // decoding failed, and callbacks receive it as is.
        if (manager.pendingCallbacks != null && message.obj != null) {
            Object[] objs = (Object[]) message.obj;
            String path = (String) objs[0];
            Bitmap bmp = (Bitmap) objs[1];
            List callbacks = (List) manager.pendingCallbacks.get(path);
            if (callbacks != null) {
                for (int i = 0; i < callbacks.size(); i++) {
                    ((BitmapCallback) callbacks.get(i)).onBitmapLoaded(path, bmp);
                }
                manager.pendingCallbacks.remove(path);
            }
        }
    }

}
