/*
 * Image callback that shows a loaded bitmap in its ImageView when the view's StringBuilder tag is
 * null or names the same URI.
 */
package com.netease.pris.mall.view.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.imageloader.HashedImageCallback;

final class BitmapLoadCallback extends HashedImageCallback {

    final InfoBoutiqueAdapter adapter;

    final ImageView imageView;

    BitmapLoadCallback(InfoBoutiqueAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(String uri, Bitmap bitmap) {
        if (null != bitmap) {
            StringBuilder url = (StringBuilder)imageView.getTag();
            // A recycled view gets a new tag, so a late result for an older URI is dropped; a null
            // bitmap leaves the view unchanged.
            if (null==url || url.toString().equals(uri)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
