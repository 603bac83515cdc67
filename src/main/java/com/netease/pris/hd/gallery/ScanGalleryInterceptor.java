package com.netease.pris.hd.gallery;

public interface ScanGalleryInterceptor {
	/**
	 * Single yes/no query on whether scrolling is allowed.
	 */
	boolean canScroll();
}
