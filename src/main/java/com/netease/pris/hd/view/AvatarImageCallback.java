/*
 * Image-loader callback for a retweet info view's avatar. When the owner's request buffer reads
 * the same as the loaded url, it stores the bitmap on the owner and shows it. If the bitmap is
 * null it shows the default avatar drawable.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.R;

final class AvatarImageCallback implements ImageCallback {

    final AccountRetweetInfoView owner;

    AvatarImageCallback(AccountRetweetInfoView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (owner.requestBuffer.toString().equals(url)) {
            owner.avatarBitmap = bitmap;
            if (owner.avatarBitmap != null) {
                owner.userIcon.setImageBitmap(owner.avatarBitmap);
            } else {
                // 默认头像
                owner.userIcon.setImageResource(R.drawable.touxiang64x64);
            }
        }
    }

    @Override
    public boolean matchesTag(String tag, int code) {
        // Accepts every tag and code.
        return true;
    }

}
