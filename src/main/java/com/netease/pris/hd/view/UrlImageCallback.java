/*
 * Sets a loaded bitmap on the owning image view only when the bitmap is non-null and its URL
 * matches the key the view currently holds, so a load for an earlier URL is dropped. matchesTag
 * accepts every key and type.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.imageloader.ImageCallback;

public class UrlImageCallback implements ImageCallback {
    final UrlImageView owner;

    public UrlImageCallback(UrlImageView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && this.owner.urlKey != null
                && url.equals(this.owner.urlKey.toString()) && bitmap != null) {
            this.owner.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean matchesTag(String key, int type) {
        return true;
    }
}
