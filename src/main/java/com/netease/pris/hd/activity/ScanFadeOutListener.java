/*
 * When the fade-out animation ends, posts the scan activity's delayedRunnable to its uiHandler 100
 * ms later. Start and repeat events do nothing, so only the animation's completion moves the scan
 * sequence on.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class ScanFadeOutListener implements android.view.animation.Animation.AnimationListener {
	final ImageViewScanActivity scanActivity;

	@Override
	public void onAnimationEnd(Animation animation) {
        scanActivity.uiHandler.postDelayed(scanActivity.delayedRunnable, 100L);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	ScanFadeOutListener(ImageViewScanActivity imageviewscanactivity) {
        this.scanActivity = imageviewscanactivity;
	}
}
