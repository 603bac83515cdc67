/*
 * Image callback for the profile avatar. It accepts every tag, and applies a loaded bitmap to the
 * activity's avatar view only when the url matches the text in the StringBuilder shared with the
 * load call.
 */
package com.netease.pris.hd.popu;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.R;

final class AvatarImageCallback implements ImageCallback {

    final StringBuilder builder;
    final ArticleUserInfoActivity activity;

    AvatarImageCallback(ArticleUserInfoActivity activity, StringBuilder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public boolean matchesTag(String tag, int pos) {
        // Always true, so filtering happens only through the url check in onImageLoaded.
        return true;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // A url that differs from the builder's text is ignored, and the current avatar stays.
        if (builder.toString().equals(url)) {
            activity.avatarBitmap = bitmap;
            // A null result falls back to the placeholder drawable. Either way avatarBitmap is set
            // to the result, so bindUserInfo reuses it.
            if (activity.avatarBitmap != null) {
                activity.avatarView.setImageBitmap(activity.avatarBitmap);
            } else {
                activity.avatarView.setImageResource(R.drawable.touxiang64x64);
            }
        }
    }

}
