/*
 * Runnable that writes a cache-size string into one of two text views on the CacheSizeListener's
 * owner.
 */
package com.netease.pris.hd.view;

import com.netease.cache2.FileInfo;
import com.netease.http.cache.CacheManager;

final class TextUpdateTask implements Runnable {
	final CacheSizeListener owner;
	final FileInfo request;
	final String text;

	TextUpdateTask(CacheSizeListener owner, FileInfo request, String text) {
		this.owner = owner;
		this.request = request;
		this.text = text;
	}

	@Override
	public void run() {
		// Compared by identity: the file info's store must be the same object
		// CacheManager.getOffCache returns for the text to reach cacheSizeDownloadText; any other
		// store updates cacheSizeText.
		if (request.store == CacheManager.getOffCache()) {
			owner.owner.cacheSizeDownloadText.setText(text);
		} else {
			owner.owner.cacheSizeText.setText(text);
		}

	}
}
