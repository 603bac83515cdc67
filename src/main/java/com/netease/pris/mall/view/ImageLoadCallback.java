/*
 * Sets a loaded bitmap on the image view only if the loaded URL equals the builder's text at the
 * moment the image arrives. If the builder has changed since the request, the image is dropped.
 * matchesTag accepts every key and tag, so only the URL comparison filters results.
 */
package com.netease.pris.mall.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.imageloader.ImageCallback;

final class ImageLoadCallback implements ImageCallback {

    final SubscribeCursorAdapter owner;
    final StringBuilder builder;
    final ImageView imageView;

    ImageLoadCallback(SubscribeCursorAdapter owner, StringBuilder builder, ImageView imageView) {
        this.owner = owner;
        this.builder = builder;
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(String url, Bitmap b) {
        if (builder.toString().equals(url)) {
            imageView.setImageBitmap(b);
        }
    }

    @Override
    public boolean matchesTag(String key, int tag) {
        return true;
    }

}
