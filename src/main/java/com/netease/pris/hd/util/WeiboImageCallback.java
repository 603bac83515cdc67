/*
 * Delivers loaded cover bitmaps to a WeiboItem, accepting one only when its key equals the item's
 * current coverKey, which loadCover clears before each request. Unlike ItemImageCallback, it has
 * no state check.
 */
package com.netease.pris.hd.util;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class WeiboImageCallback implements ImageCallback {

    final WeiboItem weiboItem;

    WeiboImageCallback(final WeiboItem weiboItem) {
        this.weiboItem = weiboItem;
    }

    @Override
    public void onImageLoaded(String key, Bitmap bm) {
        if (weiboItem.coverKey.toString().equals(key)) {
            weiboItem.coverView.setImageBitmap(bm);
        }
    }

    @Override
    public boolean matchesTag(String key, int tag) {
        return weiboItem.coverKey.toString().equals(key);
    }

}
