/*
 * Applies a loaded bitmap to the icon of one SubscribeCursorAdapter2 row, but only when the reply
 * id equals the row's current loadBuffer text. A result whose id no longer matches the buffer is
 * ignored, and matchesTag uses the same test.
 */
package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class SubscribeItemImageCallback implements
        ImageCallback {
    private final SubscribeCursorAdapter2.SubscribeItem item;

    SubscribeItemImageCallback(SubscribeCursorAdapter2.SubscribeItem item) {
        this.item = item;
    }
    
    @Override
    public void onImageLoaded(String replyId, Bitmap bmp) {
        if (this.item.loadBuffer.toString().equals(replyId)) {
            this.item.icon.setImageBitmap(bmp);
        }
    }

    @Override
    public boolean matchesTag(String tag, int index) {
        if (item.loadBuffer.toString().equals(tag)) {
            return true;
        }
        return false;
    }
}
