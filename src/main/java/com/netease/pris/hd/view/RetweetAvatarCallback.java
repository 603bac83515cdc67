/*
 * Handles a loaded retweet image for the popup. When the URL still matches the popup's image
 * buffer and the bitmap is non-null, it records the local cached path, shows the bitmap and makes
 * the image container visible.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;

final class RetweetAvatarCallback implements ImageCallback {
    @Override
    public boolean matchesTag(String url, int version) {
        return true;
    }

    RetweetPopuView owner;

    RetweetAvatarCallback(RetweetPopuView retweetPopuView, String imgUrl) {
        owner = retweetPopuView;
        url = imgUrl;
    }

    String url;

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (owner.imageLoadBuffer.toString().equals(url)) {
            if (bitmap != null) {
                // The path is looked up for the URL given at construction, not for the delivered
                // url parameter. A null bitmap leaves the image and container as they were.
                owner.imagePath = ImageLoader.getInstance().getLocalPath(this.url);
                owner.retweetImage.setImageBitmap(bitmap);
                owner.imageContainer.setVisibility(android.view.View.VISIBLE);
            }
        }
    }
}
