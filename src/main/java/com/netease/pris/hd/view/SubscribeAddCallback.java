/*
 * Completes pending subscribe-add requests for an InfoCustomItemView. An event whose request id is
 * in pendingItems removes that item and calls endAdding; the add succeeds only when the response
 * holds at least one entry. Events for other ids are ignored.
 */
package com.netease.pris.hd.view;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.WeiboItem;
import com.netease.pris.protocol.AtomResult;

import java.util.LinkedList;

final class SubscribeAddCallback extends PrisCallback {
	
	final InfoCustomItemView view;

	SubscribeAddCallback(InfoCustomItemView view) {
		this.view = view;
	}

	@Override
	public synchronized void onStringEvent(int requestId, int errorCode,
			String errorMsg) {
		if (view.pendingItems.containsKey(requestId)) {
			WeiboItem item = view.pendingItems.remove(requestId);
			view.endAdding(item, null, false);
			if (errorMsg == null) {
				ToastUtil.showToast(view.context, view.context.getResources().getString(R.string.subscribe_add_fail));
			} else {
				ToastUtil.showToast(view.context, errorMsg);
			}
		}
	}

	@Override
	public synchronized void onProtocolEvent(int requestId, AtomResult data) {
		if (view.pendingItems.containsKey(requestId)) {
			LinkedList<AtomEntry> categories = data.entries;
			// With no entries the add ends as failed.
			if(categories.size() > 0) {
				WeiboItem item = view.pendingItems.remove(requestId);
				// Only the first returned entry is passed on as the added category.
				AtomEntry category = categories.getFirst();
				view.endAdding(item, category, true);
			} else {
				WeiboItem item = view.pendingItems.remove(requestId);
				view.endAdding(item, null, false);
				ToastUtil.showToast(view.context, view.context.getResources().getString(R.string.subscribe_add_fail));
			}
		}
	}

}
