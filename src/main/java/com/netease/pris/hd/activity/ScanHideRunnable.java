/*
 * Loads the current article's images first, and only then calls sendDelayedMessage(1) on the scan
 * activity.
 */
package com.netease.pris.hd.activity;

final class ScanHideRunnable implements Runnable {
	final ImageViewScanActivity scanActivity;

	@Override
	public void run() {
		scanActivity.loadCurrentArticleImages();
        this.scanActivity.sendDelayedMessage(1);
	}

	ScanHideRunnable(ImageViewScanActivity imageviewscanactivity) {
        super();
		scanActivity = imageviewscanactivity;
	}
}
