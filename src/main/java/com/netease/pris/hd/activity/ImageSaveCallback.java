/*
 * Saves the viewer's images one after another. Each successful download carrying a CachedImage is
 * written to a timestamped .jpg in the app image directory. Then the next imageList entry is
 * requested with this same listener, until pageIndex runs past the list and a success runnable is
 * posted. pageIndex starts at 0, so the first result handled is taken as image 0. A failed
 * download or save posts PicSaveFailRunnable and ends the chain. While downloadingAll is true,
 * results are ignored and the chain stops.
 */
package com.netease.pris.hd.activity;

import com.netease.imageloader.ImageRequestListener;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.transaction.CachedImage;
import com.netease.imageloader.ImageLoader;

import java.io.IOException;

final class ImageSaveCallback implements ImageRequestListener {

    final ImageViewScanActivity activity;

    int pageIndex;

    ImageSaveCallback(ImageViewScanActivity activity) {
        this.activity = activity;
        this.pageIndex = 0;
    }

    @Override
    public void onSuccess(int requestId, int width, int height, Object attachs) {
        // Other attachment types, or an image without info, end the chain with no message.
        if (attachs instanceof CachedImage) {
            CachedImage image = (CachedImage) attachs;
            if (image.info != null) {
                if (!activity.downloadingAll) {
                    boolean saved = false;
                    try {
                        // The file name is the current time in milliseconds, so two saves within
                        // one millisecond would share a name.
                        saved = activity.saveStreamToFile(image.info.getInputStream(),
                                PrisHDApp.getInstance().getImageDir()
                                        + System.currentTimeMillis() + ".jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A failed read or write ends the chain with the failure message.
                    if (!saved) {
                        activity.uiHandler.post(new PicSaveFailRunnable(this));
                        return;
                    }
                    // 保存完这张图片后，保存下一张
                    pageIndex++;
                    // The request id is pageOffset + pageIndex, and this object is passed again as
                    // the listener.
                    if (pageIndex < activity.imageList.size()) {
                        // and download
                        ImageLoader
                                .getInstance()
                                .downloadImage(
                                        activity.imageList.get(pageIndex)
                                                .getUri().toString(), -1, -1,
                                        260, activity.pageOffset + pageIndex,
                                        this);
                    } else {
                        activity.uiHandler.post(new SaveSuccessRunnable(this));
                    }
                }
            }
        }
    }
    @Override
    public void onFailure(int requestId, int errorCode, int errorStatus,
            Object attachs) {
        // Any download failure posts the failure runnable; pageIndex is not advanced.
        activity.uiHandler.post(new PicSaveFailRunnable(this));
    }
};
