package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class CatalogItemImageCallback implements ImageCallback {
	final CatalogCursorAdapter.CatalogItem item;

	CatalogItemImageCallback(CatalogCursorAdapter.CatalogItem item) {
		this.item = item;
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		// Applies only in scroll state 0, and only for the URL the item currently expects. pending is set
		// when the picture lands.
		if (item.owner.scrollState == 0) {
			if (item.loadBuffer.toString().equals(url)) {
				item.pending = true;
				item.photo.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public boolean matchesTag(String url, int index) {
		// Uses the same condition as onImageLoaded.
		return item.owner.scrollState == 0
				&& item.loadBuffer.toString().equals(url);
	}
}
