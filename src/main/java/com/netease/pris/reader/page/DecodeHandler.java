/*
 * Runs on the manager's decode thread. For each requested path it checks the shared soft cache and
 * decodes on a miss. It caches any bitmap it gets and always posts the path with its bitmap,
 * possibly null, to the result handler.
 */
package com.netease.pris.reader.page;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cache.SoftCache;

final class DecodeHandler extends Handler {
    final CartoonImageManager manager;
    

    public DecodeHandler(CartoonImageManager bitmapManager, Looper looper) {
        super(looper);
        manager = bitmapManager;
    }


    public void handleMessage(Message msg) {
        if (manager.bitmapCache == null) return;
        String path = (String) msg.obj;
        Bitmap bmp = null;
        SoftCache cache = manager.bitmapCache;
        // The lock is released during decoding, so the requesting thread is not blocked for the
        // length of a decode.
        synchronized (cache) {
            bmp = (Bitmap) cache.get(path);
        }
        if (bmp == null) {
            bmp = manager.loadBitmap(path);
            if (bmp != null) {
                synchronized (cache) {
                    cache.put(path, bmp);
                }
            }
        }
        manager.resultHandler.obtainMessage(1, new Object[]{
                path, bmp}).sendToTarget();
    }

}
