/*
 * Hands an asynchronously loaded bitmap to an ImageScanView, but only while the view still has an
 * image view and its builder still reads as the same URL. A null bitmap is replaced by a
 * load-failure drawable. In both cases the waiting text and progress bar are hidden. An
 * OutOfMemoryError while setting either image clears the image instead of propagating.
 */
package com.netease.pris.hd.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.netease.imageloader.PersistentImageCallback;
import com.netease.logging.Logger;
import com.netease.pris.hd.R;

final class ImageScanCallback extends PersistentImageCallback {
    final ImageScanView scanView;

    ImageScanCallback(ImageScanView view) {
        scanView = view;
    }

    @Override
    public boolean matchesTag(String url, int width) {
        // Accepts every url and width; stale results are rejected in onImageLoaded by comparing
        // against the builder's current URL instead.
        return true;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // Ignore the result when there is no image view or the URL no longer matches.
        if (scanView.imageView == null
                || !scanView.builder.toString().equals(url)) {
            return;
        }

        if (bitmap != null) {
            try {
                scanView.imageView.setBitmap(bitmap);
            } catch (OutOfMemoryError e){
                Logger.error("ImageScanView", "OutOfMemoryError");
                scanView.imageView.setBitmap((Bitmap) null);
            }
            // Hide the loading indicators.
            scanView.waitText.setVisibility(View.GONE);
            scanView.progressBar.setVisibility(View.GONE);
        } else {
            // Show the load failure image.
            scanView.waitText.setVisibility(View.GONE);
            scanView.progressBar.setVisibility(View.GONE);
            try {
            scanView.imageView.setBitmap(BitmapFactory.decodeResource(scanView
                    .getResources(), R.drawable.jiazaishibai_bg_l));
            } catch (OutOfMemoryError e){
                Logger.error("ImageScanView", "OutOfMemoryError downfail");
                scanView.imageView.setBitmap((Bitmap) null);
            }
        }
    }
}
