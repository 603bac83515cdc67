/*
 * Bitmap callback for the left image of a ThumbHolder. It acts only if the loaded URL still equals
 * holder.leftUrl, shows the bitmap or a failure drawable when the bitmap is null, and then hides
 * the holder's shared progress bar.
 */
package com.netease.pris.hd.book.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.pris.reader.page.BitmapCallback;
import com.netease.pris.hd.R;

final class CoverLoadCallbackA implements BitmapCallback {

    final CartoonPreviewAdapter adapter;

    final ThumbHolder holder;

    CoverLoadCallbackA(CartoonPreviewAdapter adapter, ThumbHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bitmap) {
        // holder.leftUrl must be set before any load completes, because equals is called on it.
        if (holder.leftUrl.equals(url)) {
            if (bitmap == null) {
                holder.leftImage.setImageResource(R.drawable.jiazaishibai_bg_s);
            } else {
                holder.leftImage.setImageBitmap(bitmap);
            }
            holder.progressBar.setVisibility(View.GONE);
        }
    }
}
