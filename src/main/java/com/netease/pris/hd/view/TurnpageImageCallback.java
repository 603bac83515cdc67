/*
 * Fits a loaded head photo into the turn-page view's head image. Bitmaps whose URL no longer
 * equals the URL stored as the image's tag are ignored, so a late load for an older URL cannot
 * overwrite the current photo.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.CommonUtil;

final class TurnpageImageCallback implements ImageCallback {
	final TurnpageView view;

	TurnpageImageCallback(TurnpageView view) {
		this.view = view;
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		if (bitmap != null) {
			StringBuilder tag = (StringBuilder) view.headPhoto.getTag();
			if (tag == null || !tag.toString().equals(url)) {
				return;
			}
			// Both target sizes read the same dimension, so the target box is square.
			int headWidth = (int) view.getResources().getDimension(
					R.dimen.content_title_head_photo_width);
			int headHeight = (int) view.getResources().getDimension(
					R.dimen.content_title_head_photo_width);
			int srcWidth = bitmap.getWidth();
			int srcHeight = bitmap.getHeight();
			// tmpHeight is the height after scaling to the target width, truncated. With a target
			// of 100, a 200 by 300 source gives 150, so it is scaled to width 100 and cropped
			// vertically to 100. A 300 by 200 source gives 66, so it is scaled to height 100 and
			// cropped horizontally to width 100.
			int tmpHeight = headWidth * srcHeight / srcWidth;
			if (tmpHeight == headHeight) {
				Bitmap scaledBitmap = CommonUtil.scaleBitmapToWidth(bitmap,
						headWidth);
				if (scaledBitmap != null) {
					view.headPhoto.setImageBitmap(scaledBitmap);
				}
			} else if (tmpHeight > headHeight) {
				Bitmap scaledBitmap = CommonUtil.scaleBitmapToWidth(bitmap,
						headWidth);
				Bitmap croppedBitmap = CommonUtil.cropBitmapVertically(
						scaledBitmap, headHeight);
				if (croppedBitmap != null) {
					view.headPhoto.setImageBitmap(croppedBitmap);
				}
			} else {
				Bitmap scaledBitmap = CommonUtil.scaleBitmapToHeight(bitmap,
						headHeight);
				Bitmap croppedBitmap = CommonUtil.cropBitmapHorizontally(
						scaledBitmap, headWidth);
				if (croppedBitmap != null) {
					view.headPhoto.setImageBitmap(croppedBitmap);
				}
			}
		}
	}

	@Override
	public boolean matchesTag(String source, int position) {
		StringBuilder tag = (StringBuilder) view.headPhoto.getTag();
		if (tag == null || !tag.toString().equals(source)) {
			return false;
		}
		return true;
	}
}
