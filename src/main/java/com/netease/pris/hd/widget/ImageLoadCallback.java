package com.netease.pris.hd.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.netease.imageloader.PersistentImageCallback;
import com.netease.logging.Logger;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.BitmapCache;

final class ImageLoadCallback extends PersistentImageCallback {
    final ImageIndexView imageView;
    final StringBuilder builder;
    final String imageKey;

    ImageLoadCallback(ImageIndexView imageView, StringBuilder builder, String imageKey) {
        this.imageView = imageView;
        this.builder = builder;
        this.imageKey = imageKey;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // Drops results for any URL other than the one the builder holds now, so a late load
        // cannot overwrite a view reused for another image.
        if (imageView.imageView != null && builder.toString().equals(url)) {
            if (bitmap != null) {
                try {
                    imageView.imageView.setImageBitmap(bitmap);
                } catch (OutOfMemoryError e) {
                    Logger.error("ImageIndexView", "OutOfMemoryError");
                    imageView.imageView.setImageBitmap(null);
                }
                imageView.progressBar.setVisibility(View.GONE);
                // A loaded bitmap is cached under imageKey even if showing it ran out of memory.
                BitmapCache.getInstance().putBitmap(imageKey, bitmap);
            } else {
                imageView.progressBar.setVisibility(View.GONE);
                try {
                    imageView.imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(), R.drawable.jiazaishibai_bg_s));
                } catch (OutOfMemoryError e) {
                    Logger.error("ImageIndexView", "OutOfMemoryError downfail");
                    imageView.imageView.setImageBitmap(null);
                }
            }
        }
    }

    @Override
    public boolean matchesTag(String url, int position) {
        // Accepts every url and position; filtering relies on the URL check in onImageLoaded.
        return true;
    }
}
