/*
 * Forwards every click to the BookRecommendMoreView's onBackPressed, whichever view was clicked.
 */
package com.netease.pris.mall.view;

import android.view.View;

final class MoreButtonClickListener implements View.OnClickListener {
	final BookRecommendMoreView view;
	MoreButtonClickListener(BookRecommendMoreView booksmoreview) {
		view = booksmoreview;
	}
	@Override
	public void onClick(View view) {
		this.view.onBackPressed();
	}
}
