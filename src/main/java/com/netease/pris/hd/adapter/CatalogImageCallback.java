package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;

final class CatalogImageCallback implements ImageCallback {
	final CatalogPictureCursorAdapter.CatalogPictureItem item;

	CatalogImageCallback(CatalogPictureCursorAdapter.CatalogPictureItem itemView) {
		this.item = itemView;
	}

	@Override
	public void onImageLoaded(String url, Bitmap image) {
		// Images apply only while the owner's scrollState is 0. If both buffers hold the same url,
		// both photos are filled and marked loaded.
		if (item.owner.scrollState == 0) {
			if (item.leftBuffer.toString().equals(url)) {
				item.leftLoaded = true;
				item.leftPhoto.setImageBitmap(image);
			}
			if (item.rightBuffer.toString().equals(url)) {
				item.rightLoaded = true;
				item.rightPhoto.setImageBitmap(image);
			}
		}
	}

	@Override
	public boolean matchesTag(String url, int tag) {
		return item.owner.scrollState == 0
				&& (item.leftBuffer.toString().equals(url) || item.rightBuffer
						.toString().equals(url));
	}

}
