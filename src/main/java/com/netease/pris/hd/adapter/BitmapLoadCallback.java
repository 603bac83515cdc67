/*
 * Image-loader callback that puts a loaded bitmap into one ImageView. It does so only while the
 * adapter's position is 0 and the key text equals the delivered url. matchesTag applies the same
 * test.
 */
package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.imageloader.ImageCallback;

final class BitmapLoadCallback implements ImageCallback {

    final ItemListAdapter   adapter;

    final StringBuilder     keyBuilder;

    final ImageView         imageView;

    BitmapLoadCallback(ItemListAdapter adapter, StringBuilder keyBuilder, ImageView imageView) {
        this.adapter = adapter;
        this.keyBuilder = keyBuilder;
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(String url, Bitmap image) {
        // When either condition fails the view is left untouched, so whatever it showed before
        // stays.
        if (adapter.position == 0 && keyBuilder.toString().equals(url)) {
            imageView.setImageBitmap(image);
        }
    }

    @Override
    public boolean matchesTag(String url, int tag) {
        // Same condition as onImageLoaded, so the loader is only told to deliver what would
        // actually be applied.
        return adapter.position == 0 && keyBuilder.toString().equals(url);
    }

}
