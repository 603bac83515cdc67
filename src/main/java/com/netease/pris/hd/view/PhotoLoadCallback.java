/*
 * Image callback that fills the photo view's cover with a fetched bitmap, fitted to its section
 * minus the padding on each side. matchesTag accepts loads only while the view is visible.
 * onImageLoaded ignores null bitmaps and any url that differs from the StringBuilder stored as the
 * cover's tag.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.util.CommonUtil;

final class PhotoLoadCallback implements ImageCallback
{
    final PhotoComposeView view;
    PhotoLoadCallback(PhotoComposeView view)
    {
        this.view = view;
    }
    @Override
    public void onImageLoaded(String url, Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return;
        }
        StringBuilder builder = (StringBuilder) this.view.mCoverImage
            .getTag();
        if (builder == null || !builder.toString().equals(url))
        {
            return;
        }
        int width = PhotoComposeView.sContentPadding;
        int realWidth = this.view.mSection.width - width * 2;
        int realHeight = this.view.mSection.height - width * 2;
        int pictureWidth = bitmap.getWidth();
        int pictureHeight = bitmap.getHeight();
        // Height the picture would have at the target width, using integer division. For a 400x300
        // section with padding 10, the target is 380x280. A 760x600 picture gives 380*600/760 =
        // 300, which is taller than 280, so it is scaled to width 380 and cropped to 280 high.
        int maxHeight = realWidth * pictureHeight / pictureWidth;
        if (maxHeight == realHeight)
        {
            // An exact fit needs only scaling to the target width.
            Bitmap scaled = CommonUtil.scaleBitmapToWidth(bitmap, realWidth);
            if (scaled != null)
            {
                this.view.mCoverImage.setImageBitmap(scaled);
            }
        }
        else if (maxHeight > realHeight)
        {
            Bitmap scaled = CommonUtil.scaleBitmapToWidth(bitmap, realWidth);
            Bitmap cropped = CommonUtil.cropBitmapVertically(scaled,
                realHeight);
            if (cropped != null)
            {
                this.view.mCoverImage.setImageBitmap(cropped);
            }
        }
        else
        {
            // A picture too short at the target width is instead scaled to the target height and
            // cropped to the target width.
            Bitmap scaled = CommonUtil.scaleBitmapToHeight(bitmap,
                realHeight);
            Bitmap cropped = CommonUtil.cropBitmapHorizontally(scaled,
                realWidth);
            if (cropped != null)
            {
                this.view.mCoverImage.setImageBitmap(cropped);
            }
        }
    }
    @Override
    public boolean matchesTag(String url, int extra)
    {
        return this.view.mVisible;
    }
}
