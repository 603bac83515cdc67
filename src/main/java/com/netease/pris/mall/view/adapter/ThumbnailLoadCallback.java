/*
 * Loads into a single ImageView: a non-null bitmap is shown only when the view's tag, a
 * StringBuilder holding the wanted URI, is null or equals the URI that finished.
 */
package com.netease.pris.mall.view.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.imageloader.HashedImageCallback;

final class ThumbnailLoadCallback extends HashedImageCallback {

    final InfoBoutiqueAdapter adapter;

    final ImageView imageView;

    ThumbnailLoadCallback(InfoBoutiqueAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(String uri, Bitmap bitmap) {
        if (null != bitmap) {
            StringBuilder url = (StringBuilder)imageView.getTag();
            // Example: a view retagged from URI A to URI B ignores A's late result.
            if (null==url || url.toString().equals(uri)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
