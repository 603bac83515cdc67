/*
 * Runnable that, when run, clears the pressed state of its ScanGallery.
 */
package com.netease.pris.hd.gallery;

final class ScanGalleryRelayoutTask implements Runnable {

	final ScanGallery gallery;

	ScanGalleryRelayoutTask(ScanGallery gallery) {
		this.gallery = gallery;
	}

	public void run() {
		gallery.clearPressedState();
	}

}
