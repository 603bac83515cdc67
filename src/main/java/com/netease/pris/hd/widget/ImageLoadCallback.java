/*
 * Image-loader callback for an ImageIndexView. It acts only if the view still has its image view
 * and the builder's text at callback time equals the loaded URL, so a result for an older URL is
 * ignored. A loaded bitmap is shown, the progress bar is hidden and the bitmap is cached under
 * imageKey. A null bitmap hides the progress bar and shows a fallback drawable from resources.
 */
package com.netease.pris.hd.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.netease.imageloader.PersistentImageCallback;
import com.netease.logging.Logger;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.BitmapCache;

final class ImageLoadCallback extends PersistentImageCallback {
    final ImageIndexView indexView;
    /**
     * Read when the callback fires, not when it is created, so later changes the owner makes to
     * this builder decide which URL still counts.
     */
    final StringBuilder builder;
    final String imageKey;

    ImageLoadCallback(ImageIndexView indexView, StringBuilder builder, String imageKey) {
        this.indexView = indexView;
        this.builder = builder;
        this.imageKey = imageKey;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (indexView.imageView != null && builder.toString().equals(url)) {
            if (bitmap != null) {
                try {
                    indexView.imageView.setImageBitmap(bitmap);
                } catch (OutOfMemoryError e) {
                    Logger.error("ImageIndexView", "OutOfMemoryError");
                    indexView.imageView.setImageBitmap(null);
                }
                indexView.progressBar.setVisibility(View.GONE);
                BitmapCache.getInstance().putBitmap(imageKey, bitmap);
            } else {
                indexView.progressBar.setVisibility(View.GONE);
                try {
                    indexView.imageView.setImageBitmap(BitmapFactory.decodeResource(indexView.getResources(), R.drawable.jiazaishibai_bg_s));
                } catch (OutOfMemoryError e) {
                    Logger.error("ImageIndexView", "OutOfMemoryError downfail");
                    indexView.imageView.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Accepts every tag, so the URL check in onImageLoaded is the only filter.
     */
    @Override
    public boolean matchesTag(String url, int position) {
        return true;
    }
}
