package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.netease.imageloader.ImageCallback;

final class CatalogImageCallback implements ImageCallback {
	final CatalogPictureCursorAdapter.CatalogPictureItem item;

	CatalogImageCallback(CatalogPictureCursorAdapter.CatalogPictureItem itemView) {
		this.item = itemView;
	}

	@Override
	public void onImageLoaded(String url, Bitmap image) {
		// Images apply only while the list is idle. If both buffers hold the same url,
		// both photos are filled and marked loaded.
		if (item.owner.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
		return item.owner.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& (item.leftBuffer.toString().equals(url) || item.rightBuffer
						.toString().equals(url));
	}

}
