/*
 * Image-loader callback that sets a loaded cover bitmap on one InfoCategorysAdapterHd category
 * card.
 */
package com.netease.pris.mall.view.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.imageloader.HashedImageCallback;

final class CoverLoadCallback extends HashedImageCallback
{
	final InfoCategorysAdapterHd owner;

	final ImageView coverView;

	CoverLoadCallback(InfoCategorysAdapterHd adapter, ImageView covImageView)
	{
		owner = adapter;
		coverView = covImageView;
	}

	@Override
	public void onImageLoaded(String hash, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			StringBuilder tag = (StringBuilder) coverView.getTag();
			// bindItem gives the cover a new StringBuilder tag on each bind, so the bitmap is
			// shown only when that current tag's text equals the loaded hash, or when there is no
			// tag.
			if (tag == null ? true : String.valueOf(tag).equals(hash))
			{
				coverView.setImageBitmap(bitmap);
			}

		}

	}

}
