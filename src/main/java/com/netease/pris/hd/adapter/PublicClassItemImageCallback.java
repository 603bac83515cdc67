/*
 * Sets a loaded bitmap on a ClassListAdapter item's picture only when the URL equals the item's
 * loadBuffer text; matchesTag returns false for any URL and index.
 */
package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

/**
 * Image callback to set the picture for an item
 * 
 */
final class PublicClassItemImageCallback implements ImageCallback {
	final ClassListAdapter.ClassItemView itemView;

	PublicClassItemImageCallback(ClassListAdapter.ClassItemView itemView) {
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
		return false;
	}
}
