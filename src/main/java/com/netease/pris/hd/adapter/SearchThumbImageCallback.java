/*
 * Places a non-null loaded bitmap on the thumbnail ImageView when the view's StringBuilder tag
 * holds the same URL, or when the view has no tag.
 */
package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.imageloader.HashedImageCallback;

final class SearchThumbImageCallback extends HashedImageCallback {
	final InfoCustomSearchAdapter owner;
	final ImageView cover;

	SearchThumbImageCallback(InfoCustomSearchAdapter adapter, ImageView cover) {
		owner = adapter;
		this.cover = cover;
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		if (bitmap != null) {
			StringBuilder tagBuilder = (StringBuilder) cover.getTag();
			// A view without a tag accepts any URL.
			if (tagBuilder == null || tagBuilder.toString().equals(url)) {
				cover.setImageBitmap(bitmap);
			}
		}
	}
}
