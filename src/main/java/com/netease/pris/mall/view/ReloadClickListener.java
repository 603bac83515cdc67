/*
 * Click listener whose click runs the detail view's onBackPressed.
 */
package com.netease.pris.mall.view;

import android.view.View;

final class ReloadClickListener implements
		View.OnClickListener {
	final BookCategoryDetailView view;
	ReloadClickListener(BookCategoryDetailView _view) { view = _view; }
	@Override
	public void onClick(View v) {
		view.onBackPressed(); 
	}
}
