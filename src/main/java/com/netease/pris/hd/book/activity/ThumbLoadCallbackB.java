/*
 * Callback that fills a ThumbHolder's right image. The result is applied only while its URL
 * matches holder.rightUrl; a null bitmap is replaced by the failure drawable, and the holder's
 * progress bar is hidden in both cases.
 */
package com.netease.pris.hd.book.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.pris.reader.page.BitmapCallback;
import com.netease.pris.hd.R;

final class ThumbLoadCallbackB implements BitmapCallback {

    final CartoonPreviewAdapter adapter;

    final ThumbHolder holder;

    ThumbLoadCallbackB(CartoonPreviewAdapter adapter, ThumbHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bitmap) {
        // rightUrl has to be non-null when this runs, since equals is called on it.
        if (holder.rightUrl.equals(url)) {
            if (bitmap == null) {
                holder.rightImage.setImageResource(R.drawable.jiazaishibai_bg_s);
            } else {
                holder.rightImage.setImageBitmap(bitmap);
            }
            holder.progressBar.setVisibility(View.GONE);
        }
    }

}
