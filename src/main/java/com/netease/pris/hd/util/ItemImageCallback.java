/*
 * Delivers loaded cover bitmaps to an ItemView, accepting one only while the view's state is 0 and
 * the key equals the view's current coverKey.
 */
package com.netease.pris.hd.util;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class ItemImageCallback implements ImageCallback {

    final ItemView itemView;

    ItemImageCallback(final ItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onImageLoaded(String key, Bitmap bm) {
        // The key check drops a bitmap for an earlier entry once setItem has cleared coverKey for
        // a new load.
        if (this.itemView.state == 0
                && this.itemView.coverKey.toString().equals(key)) {
            this.itemView.iconView.setImageBitmap(bm);
        }
    }

    @Override
    public boolean matchesTag(String key, int tag) {
        return this.itemView.state == 0
                && this.itemView.coverKey.toString().equals(key);
    }

}
