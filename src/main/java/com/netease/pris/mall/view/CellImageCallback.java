/*
 * Image-loader callback bound to one BookTopicCell. It accepts a bitmap only when the tag still
 * equals the cell's current loadBuffer text, so a reused cell does not get an image requested for
 * an earlier item. Null bitmaps are ignored.
 */
package com.netease.pris.mall.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class CellImageCallback implements ImageCallback {
    final BookTopicCell cell;
    
    CellImageCallback(BookTopicCell cell) {
        this.cell = cell;
    }
    
    @Override
    public void onImageLoaded(String tag, Bitmap bmp) {
        if (tag.equals(cell.loadBuffer.toString()) && null != bmp) {
            cell.imageView.setImageBitmap(bmp);
        }
    }
    
    @Override
    public boolean matchesTag(String tag, int index) {
        return tag.equals(cell.loadBuffer.toString());
    }
}
