/*
 * Image-loader callback that fills an ArticleComposeView's cover image so the bitmap covers the
 * view's fixed layout size. The image is first scaled to match one side of the slot, then cropped
 * on the other side. A result is applied only when the cover view's StringBuilder tag reads the
 * same as the loaded url, so a load whose url no longer matches the tag is ignored.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.util.CommonUtil;

final class ArticleImageCallback implements ImageCallback {

    final ArticleComposeView owner;

    ArticleImageCallback(ArticleComposeView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {

        // now do callback job.

        if (bitmap != null) {

            StringBuilder requestBuffer = (StringBuilder) owner.coverImage
                    .getTag();
            // sync
            if (requestBuffer != null && requestBuffer.toString().equals(url)) {

                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) owner.coverImage
                        .getLayoutParams();
                // The target size comes from the cover's AbsoluteLayout params, so the params must
                // hold concrete pixel sizes.
                int imageWidth = params.width;
                int imageHeight = params.height;

                // fittedImageHeight is the bitmap's height once scaled to the slot width. For a
                // 300x200 slot, a 600x500 bitmap gives 250, so it is scaled to width 300 and
                // cropped to 200 high. A 600x300 bitmap gives 150, so it is scaled to height 200
                // (width 400) and cropped to 300 wide. Integer division drops fractions.
                int fittedImageHeight = bitmap.getHeight() * imageWidth
                        / bitmap.getWidth();

                if (fittedImageHeight == imageHeight) {
                    bitmap = CommonUtil.scaleBitmapToWidth(bitmap, imageWidth);
                    if (bitmap != null) {
                        owner.coverImage.setImageBitmap(bitmap);
                    }
                } else if (fittedImageHeight > imageHeight) {

                    bitmap = CommonUtil.scaleBitmapToWidth(bitmap, imageWidth);

                    // crop vertically.
                    Bitmap cropped = CommonUtil.cropBitmapVertically(bitmap,
                            imageHeight);
                    if (cropped != null) {
                        owner.coverImage.setImageBitmap(cropped);
                    }
                } else {

                    bitmap = CommonUtil
                            .scaleBitmapToHeight(bitmap, imageHeight);
                    // crop horizontally.
                    Bitmap cropped = CommonUtil.cropBitmapHorizontally(bitmap,
                            imageWidth);
                    if (cropped != null) {
                        owner.coverImage.setImageBitmap(cropped);
                    }
                }

            }

        }

    }

    @Override
    public boolean matchesTag(String tag, int code) {
        // Ignores tag and code and answers with the owner's visible flag.
        return owner.visible;
    }

}
