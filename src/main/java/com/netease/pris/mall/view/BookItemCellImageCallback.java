/*
 * Shows a book cell's cover once the image loader delivers it, but only while the requested URL
 * still equals the text of the cell's load buffer, so results for a URL the cell no longer holds
 * are dropped.
 */
package com.netease.pris.mall.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class BookItemCellImageCallback implements ImageCallback
{
    final BookItemCell cell;

    BookItemCellImageCallback(BookItemCell cell)
    {
        this.cell = cell;
    }

    @Override
    public boolean matchesTag(String url, int hashcode)
    {
        // Only the URL decides the match; the hashcode argument is ignored.
        return url.equals(this.cell.loadBuffer.toString());
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap)
    {
        if (url.equals(this.cell.loadBuffer.toString()))
            if (bitmap != null)
            {
                this.cell.coverView.setImageBitmap(bitmap);
                // The flag is set only when a non-null bitmap was applied, so a failed load leaves
                // it unchanged.
                this.cell.coverLoaded = true;
            }
    }
}
