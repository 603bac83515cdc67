/*
 * Puts a loaded image into the owner's right enjoy icon only when its URL still equals the shared
 * key builder's text. matchesTag accepts all deliveries.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class SubscribeAboutIconCallback implements ImageCallback {
    SubscribeAboutView1 owner;

    final StringBuilder key;

    SubscribeAboutIconCallback(SubscribeAboutView1 subscribers,
            StringBuilder key) {
        owner = subscribers;
        this.key = key;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // The key is read at delivery time, so a changed builder rejects an image from the earlier
        // request.
        if (key.toString().equals(url)) {
            owner.enjoy_icon_right.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean matchesTag(String url, int version) {
        return true;
    }
}
