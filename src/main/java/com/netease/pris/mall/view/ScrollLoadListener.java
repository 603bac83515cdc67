/*
 * Loads the next page of BookRecommendMoreView when the list stops at its end. onScroll records
 * how far the visible window reaches, excluding header rows. onScrollStateChanged then adds the
 * footer, starts loadNext and shows progress, but only when every condition below holds.
 */
package com.netease.pris.mall.view;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.netease.pris.SubscribeManager;

final class ScrollLoadListener implements AbsListView.OnScrollListener {
	final BookRecommendMoreView owner;
	int lastVisibleItem;
	
	ScrollLoadListener(BookRecommendMoreView booksrecommendmoreview) {
		owner = booksrecommendmoreview;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (owner.listView != null) {
			// Example: first 8 + 6 visible - 1 header = 13.
			lastVisibleItem = firstVisibleItem + visibleItemCount - owner.listView.getHeaderViewsCount();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (owner.adapter != null && owner.listView != null) {
			// The header count is subtracted and then added back, so itemsNum equals
			// adapter.getCount().
			int itemsNum = owner.adapter.getCount() - owner.listView.getHeaderViewsCount() + owner.listView.getHeaderViewsCount();
			// The load starts only when all of these hold: scrollState 0 (AbsListView's idle
			// state), the window at the end, a non-empty next URL, and loadTaskId at -1, meaning
			// no earlier load is still awaiting its reply.
			boolean flag = scrollState == 0 && lastVisibleItem == itemsNum && !TextUtils.isEmpty(owner.nextUrl) && owner.loadTaskId == -1;
			if (flag) {
				// 添加尾部加载指示
				owner.listView.setFooterDividersEnabled(true);
				owner.listView.addFooterView(owner.footerView);
				// 调用加载更多的操作
				owner.loadTaskId = SubscribeManager.getInstance().loadNext(owner.nextUrl, owner.categoryUrl);
				// 显示progressBar
				owner.showProgress();
			}
		}
	}
}
