/*
 * Image-loader callback that fills a comment row's avatar. The loaded bitmap is shown only when it
 * is non-null and the key text still equals the delivered url. In every other case the holder's
 * icon is reset to the default avatar drawable.
 */
package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.R;

final class AvatarImageCallback implements ImageCallback {

    final CommentListAdapter   adapter;

    final StringBuilder        keyBuilder;

    final ItemHolder holder;

    AvatarImageCallback(CommentListAdapter adapter, StringBuilder keyBuilder, ItemHolder holder) {
        this.adapter = adapter;
        this.keyBuilder = keyBuilder;
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(String url, Bitmap image) {
        // A null bitmap, or a url that no longer equals the current key text, falls through to the
        // default avatar.
        if (image != null && keyBuilder.toString().equals(url)) {
            holder.icon.setImageBitmap(image);
        } else {
            holder.icon.setImageDrawable(adapter.context.getResources().getDrawable(
                    R.drawable.touxiang64x64));
        }
    }

    @Override
    public boolean matchesTag(String url, int tag) {
        // Every delivery is accepted here; the url check happens only in onImageLoaded.
        return true;
    }

}
