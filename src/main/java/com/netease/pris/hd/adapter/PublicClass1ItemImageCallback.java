/*
 * Sets a loaded bitmap on an OpenClassAdapter item's picture only when the URL equals the item's
 * loadBuffer text; matchesTag answers with the item's active flag regardless of URL and index.
 */
package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class PublicClass1ItemImageCallback implements ImageCallback {
	final OpenClassAdapter.ClassItemView itemView;

	PublicClass1ItemImageCallback(
			OpenClassAdapter.ClassItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		if (itemView.loadBuffer.toString().equals(url)) {				
			itemView.picture.setImageBitmap(bitmap);			
		}
	}

	@Override
	public boolean matchesTag(String url, int index) {
		return itemView.active;
	}	
}
