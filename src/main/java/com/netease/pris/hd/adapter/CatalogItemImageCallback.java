package com.netease.pris.hd.adapter;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.netease.imageloader.ImageCallback;

final class CatalogItemImageCallback implements ImageCallback {
	final CatalogCursorAdapter.CatalogItem item;

	CatalogItemImageCallback(CatalogCursorAdapter.CatalogItem item) {
		this.item = item;
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		// Applies only while the list is idle, and only for the URL the item currently expects. pending is set
		// when the picture lands.
		if (item.owner.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (item.loadBuffer.toString().equals(url)) {
				item.pending = true;
				item.photo.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public boolean matchesTag(String url, int index) {
		// Uses the same condition as onImageLoaded.
		return item.owner.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& item.loadBuffer.toString().equals(url);
	}
}
