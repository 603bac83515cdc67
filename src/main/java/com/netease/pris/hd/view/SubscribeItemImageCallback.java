/*
 * Filters twice: both matchesTag and onImageLoaded require the URL to equal the item's current
 * text buffer, so an image for a URL the item no longer holds is never shown.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class SubscribeItemImageCallback implements ImageCallback {
    @Override
    public boolean matchesTag(String url, int version) {
        return owner.textBuffer.toString().equals(url);
    }

    SubscribeListItem owner;

    SubscribeItemImageCallback(SubscribeListItem subscribeListItem) {
        owner = subscribeListItem;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (owner.textBuffer.toString().equals(url)) {
            owner.icon.setImageBitmap(bitmap);
        }
    }
}
