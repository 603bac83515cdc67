/*
 * Bitmap-load callback bound to one URL and one ImageView. It sets the image only when the loaded
 * URL equals its own and the bitmap is non-null, so results for another URL leave the view
 * unchanged.
 */
package com.netease.pris.hd.book.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.pris.reader.page.BitmapCallback;

class BitmapTagCallback implements BitmapCallback {

    /**
     * CartoonTocAdapter reads this URL to cancel the pending request when it reuses a row.
     */
    String url;

    private ImageView imageView;

    public BitmapTagCallback(String url, ImageView img) {
        imageView = img;
        this.url = url;
    }

    @Override
    public void onBitmapLoaded(String bUrl, Bitmap bitmap) {
        if (url != null && url.equals(bUrl)) {
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
    }
}
