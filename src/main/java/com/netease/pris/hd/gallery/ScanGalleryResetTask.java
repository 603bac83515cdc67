/*
 * Runnable that clears the gallery's stopPending flag and then stops its fling.
 */
package com.netease.pris.hd.gallery;

final class ScanGalleryResetTask implements Runnable {

	final ScanGallery gallery;

	ScanGalleryResetTask(ScanGallery gallery) {
		this.gallery = gallery;
	}

	public void run() {
		gallery.stopPending = false;
		gallery.stopFling();
	}

}
