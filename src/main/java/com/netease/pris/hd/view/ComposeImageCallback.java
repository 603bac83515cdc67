/*
 * Fits a freshly loaded bitmap into whichever of the compose view's photo, avatar and thumbnail
 * views is tagged with the loaded URL. Each view's tag is a StringBuilder holding the URL that
 * view expects, so a result for a URL no view wants is ignored. One bitmap can fill several views
 * that share a URL. Fitting scales the image to cover the view's AbsoluteLayout size while keeping
 * its aspect ratio, then crops the overflow on one axis.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.util.CommonUtil;

final class ComposeImageCallback implements ImageCallback {
    final MicroBlogComposeView owner;

    ComposeImageCallback(MicroBlogComposeView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        Bitmap fitted;
        // A null bitmap from a failed load leaves all three views as they are.
        if (bitmap != null) {
            StringBuilder photoNumber = null;
            if (this.owner.photoView != null) {
                photoNumber = (StringBuilder) this.owner.photoView.getTag();
            }
            StringBuilder avatarNumber = null;
            if (this.owner.avatarView != null) {
                avatarNumber = (StringBuilder) this.owner.avatarView.getTag();
            }
            StringBuilder thumbnailNumber = null;
            if (this.owner.thumbnailView != null) {
                thumbnailNumber = (StringBuilder) this.owner.thumbnailView.getTag();
            }
            // The tag is compared as text, so the view only accepts the image it last asked for;
            // its layout params must be AbsoluteLayout ones or the cast throws.
            if (photoNumber != null && photoNumber.toString().equals(url)) {
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) this.owner.photoView
                        .getLayoutParams();
                int width = params.width;
                int height = params.height;
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                // This is the height the image would have at the view's width, in integer math: a
                // 400x300 bitmap in a 200x120 view gives 300*200/400 = 150.
                int scaledHeight = originalHeight * width / originalWidth;
                // On an exact match, scaling to the view width alone already fills the view.
                if (scaledHeight == height) {
                    fitted = CommonUtil.scaleBitmapToWidth(bitmap, width);

                    if (fitted != null) {
                        this.owner.photoView.setImageBitmap(fitted);
                    }
                } else if (scaledHeight > height) {
                    Bitmap scaled = CommonUtil.scaleBitmapToWidth(bitmap, width);
                    fitted = CommonUtil.cropBitmapVertically(scaled, height);
                    if (fitted != null) {
                        this.owner.photoView.setImageBitmap(fitted);
                    }
                } else {
                    Bitmap scaled = CommonUtil.scaleBitmapToHeight(bitmap, height);
                    fitted = CommonUtil.cropBitmapHorizontally(scaled, width);
                    if (fitted != null) {
                        this.owner.photoView.setImageBitmap(fitted);
                    }
                }
            }
            // The avatar view gets the same fit-and-crop steps, checked independently, so a URL
            // shared with the photo view fills both.
            if (avatarNumber != null && avatarNumber.toString().equals(url)) {
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) this.owner.avatarView
                        .getLayoutParams();
                int width = params.width;
                int height = params.height;
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                int scaledHeight = originalHeight * width / originalWidth;
                if (scaledHeight == height) {
                    fitted = CommonUtil.scaleBitmapToWidth(bitmap, width);
                    if (fitted != null) {
                        this.owner.avatarView.setImageBitmap(fitted);
                    }
                } else if (scaledHeight > height) {
                    Bitmap scaled = CommonUtil.scaleBitmapToWidth(bitmap, width);
                    fitted = CommonUtil.cropBitmapVertically(scaled, height);
                    if (fitted != null) {
                        this.owner.avatarView.setImageBitmap(fitted);
                    }
                } else {
                    Bitmap scaled = CommonUtil.scaleBitmapToHeight(bitmap, height);
                    fitted = CommonUtil.cropBitmapHorizontally(scaled, width);
                    if (fitted != null) {
                        this.owner.avatarView.setImageBitmap(fitted);
                    }
                }
            }
            // The thumbnail view gets the same steps again.
            if (thumbnailNumber != null && thumbnailNumber.toString().equals(url)) {
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) this.owner.thumbnailView
                        .getLayoutParams();
                int width = params.width;
                int height = params.height;
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                int scaledHeight = originalHeight * width / originalWidth;
                if (scaledHeight == height) {
                    fitted = CommonUtil.scaleBitmapToWidth(bitmap, width);
                    if (fitted != null) {
                        this.owner.thumbnailView.setImageBitmap(fitted);
                    }
                } else if (scaledHeight > height) {
                    Bitmap scaled = CommonUtil.scaleBitmapToWidth(bitmap, width);
                    fitted = CommonUtil.cropBitmapVertically(scaled, height);
                    if (fitted != null) {
                        this.owner.thumbnailView.setImageBitmap(fitted);
                    }
                } else {
                    Bitmap scaled = CommonUtil.scaleBitmapToHeight(bitmap, height);
                    fitted = CommonUtil.cropBitmapHorizontally(scaled, width);
                    if (fitted != null) {
                        this.owner.thumbnailView.setImageBitmap(fitted);
                    }
                }
            }
        }
    }

    /**
     * Ignores url and type and answers purely from the owner's clickEnabled flag.
     */
    @Override
    public boolean matchesTag(String url, int type) {
        return this.owner.clickEnabled;
    }
}
