/*
 * Image-loader callback that puts a loaded icon bitmap into one ImageView kept for an
 * InfoCategorysAdapter cell.
 */
package com.netease.pris.mall.view.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.imageloader.HashedImageCallback;

final class CategoryIconCallback extends HashedImageCallback
{
	final InfoCategorysAdapter owner;

	final ImageView iconView;

	CategoryIconCallback(InfoCategorysAdapter adapter, ImageView icoImageView)
	{
		owner = adapter;
		iconView = icoImageView;
	}

	@Override
	public void onImageLoaded(String hash, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			StringBuilder tag = (StringBuilder) iconView.getTag();
			// A null bitmap is ignored; otherwise it is shown when the view has no tag, or when
			// the tag's current text equals the loaded hash.
			if (tag == null ? true : String.valueOf(tag).equals(hash))
			{
				iconView.setImageBitmap(bitmap);
			}

		}
	}

}
