/*
 * Delivers loaded thumbnails to one row of CategoryListAdapter. While the adapter's pendingIndex
 * is nonzero, it drops every result and matches no tag. Otherwise a result is applied only when
 * its id equals the string form of the row thumbnail's tag, which must be set before any load
 * completes.
 */
package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.imageloader.ImageCallback;

final class ImageLoadCallback implements ImageCallback {
    private final CategoryListAdapter mAdapter;
    private final ListItemHolder mHolder;

    ImageLoadCallback(CategoryListAdapter adapter, ListItemHolder holder) {
        this.mAdapter = adapter;
        this.mHolder = holder;
    }
    
    @Override
    public void onImageLoaded(String replyId, Bitmap bmp) {
        if (this.mAdapter.pendingIndex != 0) {
            return;
        }
        String tag = this.mHolder.thumb.getTag().toString();
        if (tag.equals(replyId)) {
            this.mHolder.thumb.setImageBitmap(bmp);
            this.mHolder.thumb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean matchesTag(String tag, int index) {
        if (this.mAdapter.pendingIndex != 0) {
            return false;
        }
        String str = this.mHolder.thumb.getTag().toString();
        return str.equals(tag);
    }
}
