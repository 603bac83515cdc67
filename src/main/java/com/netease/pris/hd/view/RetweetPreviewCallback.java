/*
 * Loads the preview image into the retweet popup. Only a non-null bitmap for the URL currently in
 * the popup's image buffer is used: it stores that image's local cache path, sets the bitmap and
 * shows the image container.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;

final class RetweetPreviewCallback implements ImageCallback {
    @Override
    public boolean matchesTag(String url, int version) {
        return true;
    }

    RetweetPopuView owner;

    RetweetPreviewCallback(RetweetPopuView retweetPopuView, String imgUrl) {
        owner = retweetPopuView;
        url = imgUrl;
    }

    String url;

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (owner.imageLoadBuffer.toString().equals(url)) {
            if (bitmap != null) {
                // The cache path comes from the URL captured in the constructor, not from the
                // callback's own url argument.
                owner.imagePath = ImageLoader.getInstance().getLocalPath(this.url);
                owner.retweetImage.setImageBitmap(bitmap);
                owner.imageContainer.setVisibility(android.view.View.VISIBLE);
            }
        }
    }
}
