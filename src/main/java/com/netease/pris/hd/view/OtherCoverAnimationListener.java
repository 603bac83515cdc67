/*
 * Animation listener that puts a prepared bitmap and three texts on the cover view when the fade
 * starts, then restarts the progress view when it ends.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;
import android.view.animation.Animation;

class OtherCoverAnimationListener implements Animation.AnimationListener {
	final OtherCoverView1 view;
	Bitmap bitmap;
	String title;
	String author;
	String detail;

	/**
	 * author and detail receive the content and source strings from OtherCoverAdvancer, and go
	 * into contentView and sourceView.
	 */
	public OtherCoverAnimationListener(OtherCoverView1 view, Bitmap bm,
			String title, String author, String detail) {
		this.view = view;
		this.bitmap = bm;
		this.title = title;
		this.author = author;
		this.detail = detail;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The progress bar runs for the current cover's duration. If the view is paused it is
		// started and then paused at once.
		view.progressView.start(view
				.getDuration(view.currentCover));
		if (view.paused) {
			view.progressView.pause();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// 动画开始时显示新的图片和文字
		view.showImage.setImageBitmap(bitmap);
		view.titleView.setText(title);
		view.contentView.setText(author);
		view.sourceView.setText(detail);
	}
}
