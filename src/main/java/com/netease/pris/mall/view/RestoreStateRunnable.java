/*
 * Runnable that restores a saved list state when one was given, and then always makes the detail
 * view's list visible.
 */
package com.netease.pris.mall.view;

import android.os.Parcelable;
import android.view.View;

final class RestoreStateRunnable implements Runnable {
	final BookCategoryDetailView view;
	final Parcelable state;
	RestoreStateRunnable(BookCategoryDetailView _view, Parcelable _state) {
		view = _view;
		state = _state;
	}
	
	@Override
	public void run() {
		if (state != null) {
			view.listView.onRestoreInstanceState(state);
		}
		view.listView.setVisibility(View.VISIBLE);
	}
}
