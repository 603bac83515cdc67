/*
 * Switches BookCategoryView to the tab at the selected index. It records the index and drops any
 * earlier request id. It then shows the tab's cached cursor or, when none is cached, shows the
 * default cursor while a page fetch starts.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.framework.ui.widget.RadioGroupListener;
import com.netease.pris.SubscribeManager;

final class CategoryTabSelectListener implements RadioGroupListener {
	final BookCategoryView owner;

	/**Constructor
	 * @param category
	 */
	CategoryTabSelectListener(BookCategoryView category) {
		owner = category;
	}

	@Override
	public void onCheckedChanged(int index) {
		// 获取选中的下标并恢复初值
		owner.checkedIndex = index;
		// After this reset, a reply to the previous tab's request no longer matches requestId.
		owner.requestId = -1;
		// 记录选中的请求url
		owner.pendingQuery = (String) owner.nextUrlList.get(index);
		// 没有缓存的游标时，显示progressBar、使用默认游标并请求数据；否则使用缓存的游标
		if (owner.cursorList.get(index) == null) {
			owner.showProgress();
			owner.adapter.setCursor(owner.defaultCursor, false, false);

			owner.requestId = SubscribeManager.getInstance().fetchPage((String) owner.urlList.get(index));
		} else {
			// The third setCursor argument is true only when the tab still has a next-page URL.
			if (TextUtils.isEmpty(owner.pendingQuery)) {
				owner.adapter.setCursor((Cursor) owner.cursorList.get(index), false, false);
			} else {
				// 还有下一页的url
				owner.adapter.setCursor((Cursor) owner.cursorList.get(index), false, true);
			}
		}
	}
	
	
}
