/*
 * Shows a loaded avatar in the owning edit view's user icon, or a bundled default drawable when
 * the loaded bitmap is null.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.R;

final class AccountAvatarCallback implements ImageCallback {
    @Override
    public boolean matchesTag(String url, int version) {
        // Accepts every delivery, so the only filter is the URL comparison in onImageLoaded.
        return true;
    }

    AccountRetweetEditView owner;

    AccountAvatarCallback(AccountRetweetEditView retweetEditView) {
        owner = retweetEditView;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // A result whose URL differs from the owner's request buffer at delivery time is ignored,
        // so a late image for an earlier request never replaces the current one.
        if (owner.iconRequestBuffer.toString().equals(url)) {
            owner.avatarBitmap = bitmap;

            if (owner.avatarBitmap != null) {
                owner.userIcon.setImageBitmap(owner.avatarBitmap);
            } else {
                owner.userIcon.setImageResource(R.drawable.touxiang64x64);
            }
        }
    }
}
