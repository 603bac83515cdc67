/*
 * Image-loader callback that puts a loaded bitmap into its ImageView only while the URI still
 * equals the text in a shared StringBuilder, so a view that was reused for another image ignores
 * late results.
 */
package com.netease.pris.hd.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.imageloader.ImageCallback;

final class AboutImageCallback implements ImageCallback
{
    final AboutActivity activity;
    final StringBuilder builder;
    final ImageView imageView;

    AboutImageCallback(AboutActivity aboutActivity, StringBuilder builder, ImageView imageView)
    {
        this.activity = aboutActivity;
        this.builder = builder;
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(String imageUri, Bitmap bitmap)
    {
        // The builder is read when the callback fires, not when it was created, so its owner can
        // change the expected URI after the request was made.
        final String s = builder.toString();
        if (s.equals(imageUri))
        {
            if (bitmap != null)
            {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean matchesTag(String imageUri, int tag)
    {
        final String s = builder.toString();
        // The tag is ignored; only the URI is compared.
        return s.equals(imageUri);
    }
}
