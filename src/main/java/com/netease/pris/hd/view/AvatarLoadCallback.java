/*
 * Image callback for the avatar of the retweet account view. matchesTag accepts every load, so
 * onImageLoaded does the filtering itself: it drops any bitmap whose url differs from the view's
 * current requestBuffer, so a late result cannot replace a newer avatar.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.R;

final class AvatarLoadCallback implements ImageCallback
{
    final AccountRetweetManagerView view;
    AvatarLoadCallback(AccountRetweetManagerView view)
    {
        this.view = view;
    }
    @Override
    public void onImageLoaded(String url, Bitmap bitmap)
    {
        boolean matches = view.requestBuffer.toString().equals(url);
        if (!matches)
        {
            return;
        }
        view.avatarBitmap = bitmap;
        if (view.avatarBitmap != null)
        {
            view.userIcon.setImageBitmap(view.avatarBitmap);
        }
        else
        {
            view.userIcon.setImageResource(R.drawable.touxiang64x64);
        }
    }
    @Override
    public boolean matchesTag(String url, int extra)
    {
        return true;
    }
}
