/*
 * Handles load-more replies for BookRecommendMoreView. They are tracked by loadTaskId, which
 * ScrollLoadListener sets and this class resets to -1. A matching error only hides progress. A
 * matching success hides progress and then either removes the footer and requeries the current
 * cursor (flag true) or replaces the cursor with a fresh query by categoryUrl. Either way it
 * stores the next page URL.
 */
package com.netease.pris.mall.view;

import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;

final class RecommendMoreCallback extends PrisCallback {
	final BookRecommendMoreView owner;

	RecommendMoreCallback(BookRecommendMoreView booksrecommendmoreview) {
		owner = booksrecommendmoreview;
	}

	@Override
	public void onStringFlagEvent(int i, int j, String s, boolean flag) {
		// 若该id对应的请求，则移出相关信息并隐藏加载指示
		if (i == owner.loadTaskId) {
			owner.loadTaskId = -1;
			owner.hideProgress();
		}
	}

	@Override
	public void onProtocolEvent(int i, AtomResult atomresult) {
		// 如果返回的数据中包含该categoryurl并且cursor不为空，则将cursor重查询
		if (SubscribeCache.containsUrlHash(atomresult, owner.categoryUrl)){
			if (owner.cursor != null)
				owner.cursor.requery();
		}

	}

	@Override
	public void onProtocolEventFlag(int i, AtomResult atomresult, boolean flag) {
		// 若为该id的请求
		if (i == owner.loadTaskId) {
			owner.loadTaskId = -1;
			// 将请求信息移出并隐藏加载指示
			owner.hideProgress();
			if (flag) {
				// 移出尾部加载指示，重查询cursor并更新adapter数据
				owner.listView.setFooterDividersEnabled(false);
				owner.listView.removeFooterView(owner.footerView);
				owner.cursor.requery();
				owner.adapter.notifyDataSetChanged();
			} else {
				// 如果cursor不为空则关闭并置空，重新查询cursor并更新adapter数据
				if (owner.cursor != null) {
					owner.cursor.close();
					owner.cursor = null;
				}
				owner.cursor = SubscribeCache.queryByUrlHash(owner.categoryUrl);
				owner.adapter.setCursor(owner.cursor);
				owner.adapter.notifyDataSetChanged();
			}
			// 更新下页url
			owner.nextUrl = atomresult.feed.getLinkValue(ApiAction.EPageNext);
		}

	}

}
