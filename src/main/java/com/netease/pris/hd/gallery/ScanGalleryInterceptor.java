package com.netease.pris.hd.gallery;

public interface ScanGalleryInterceptor {
	/**
	 * Called by ScanGallery after each tap on an item; the result is not used.
	 */
	boolean onItemTapped();
}
