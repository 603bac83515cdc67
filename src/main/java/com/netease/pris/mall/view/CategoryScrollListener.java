/*
 * Scroll listener for BookCategoryView's list. It calls restoreCategory when the end of the list
 * is reached and tells the adapter whether the list is scrolling.
 */
package com.netease.pris.mall.view;

import android.widget.AbsListView;

final class CategoryScrollListener implements AbsListView.OnScrollListener {
	final BookCategoryView owner;
	
	/**Constructor
	 * @param category
	 */
	CategoryScrollListener(BookCategoryView category) {
		owner = category;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// This is true when the visible window reaches the final item, e.g. 10 + 5 visible = 15
		// total. An empty list (total 0) never triggers it.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && owner.adapter != null) {
			owner.restoreCategory();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (owner.adapter == null) {
			return;
		}
		// 到底部时
		if (owner.listView.getLastVisiblePosition() == owner.adapter.getCount()){
			owner.restoreCategory();
		}
		
		if (owner.adapter != null) {
			if (scrollState == SCROLL_STATE_IDLE) {
				owner.adapter.setScrolling(false, absListView);
			} else {
				owner.adapter.setScrolling(true, absListView);
			}
		}
	}
}
