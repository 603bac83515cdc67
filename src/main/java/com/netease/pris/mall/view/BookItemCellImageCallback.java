package com.netease.pris.mall.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class BookItemCellImageCallback implements ImageCallback
{
    final BookItemCell cell;

    BookItemCellImageCallback(BookItemCell paramBookItemCell)
    {
        this.cell = paramBookItemCell;
    }

    @Override
    public boolean matchesTag(String paramString, int paramInt)
    {
        // A cell rebound to another book changes loadBuffer, so requests made for the earlier
        // cover no longer match.
        return paramString.equals(this.cell.loadBuffer.toString());
    }

    @Override
    public void onImageLoaded(String paramString, Bitmap paramBitmap)
    {
        // This is checked again on delivery because the cell may have been rebound meanwhile. A
        // null bitmap leaves the image and coverLoaded unchanged.
        if (paramString.equals(this.cell.loadBuffer.toString()))
            if (paramBitmap != null)
            {
                this.cell.coverView.setImageBitmap(paramBitmap);
                this.cell.coverLoaded = true;
            }
    }
}
