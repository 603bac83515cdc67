/*
 * When the fade-in animation ends, posts the scan activity's finishRunnable to its uiHandler with
 * a 100 ms delay. Start and repeat events are ignored, so the delay always counts from the
 * animation's end.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class ScanFadeInListener implements android.view.animation.Animation.AnimationListener {
	final ImageViewScanActivity scanActivity;

	@Override
	public void onAnimationEnd(Animation animation) {
        scanActivity.uiHandler.postDelayed(scanActivity.finishRunnable, 100L);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	ScanFadeInListener(ImageViewScanActivity imageviewscanactivity) {
        this.scanActivity = imageviewscanactivity;
	}
}
