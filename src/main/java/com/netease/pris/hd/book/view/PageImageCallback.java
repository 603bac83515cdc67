/*
 * Receives the bitmap for one gallery frame's page and shows it in that frame's image view, hiding
 * the frame's progress bar once a matching result arrives.
 */
package com.netease.pris.hd.book.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ProgressBar;

import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.ScaledImageView;
import com.netease.pris.reader.page.BitmapCallback;

class PageImageCallback implements BitmapCallback {
	private ProgressBar progressBar;
	private ScaledImageView imageView;
	String pageKey;

	final CartoonHdPageView cartoonView;

	public PageImageCallback(CartoonHdPageView cartoonView, String pageKey, ScaledImageView imageView, ProgressBar progressBar) {
		this.cartoonView = cartoonView;
		this.imageView = imageView;
		this.pageKey = pageKey;
		this.progressBar = progressBar;
	}

	@Override
	public void onBitmapLoaded(String id, Bitmap bitmap) {
		// Results for any other id are ignored; a null bitmap shows a placeholder drawable from
		// resources instead, and the progress bar is hidden in both cases.
		if (pageKey != null && pageKey.equals(id)) {
			if (bitmap != null) {
				imageView.setBitmap(bitmap);
			} else {
				BitmapDrawable drawable = (BitmapDrawable) cartoonView.getResources().getDrawable(R.drawable.jiazaishibai_bg_l);
				imageView.setBitmap(drawable.getBitmap());
			}
			progressBar.setVisibility(View.GONE);
		}
	}

}
