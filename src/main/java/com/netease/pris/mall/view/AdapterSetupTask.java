/*
 * Runs on the UI thread once ViewDataLoader has filled the owning view's cursor. It clears pending
 * work-handler callbacks, builds an InfoCategorysAdapterHd over that cursor and the ids awaiting a
 * subscribe result, registers the view as subscribe and item-click listener, and attaches the
 * adapter to the list.
 */
package com.netease.pris.mall.view;

import android.text.TextUtils;

import com.netease.pris.mall.view.adapter.InfoCategorysAdapterHd;
import com.netease.pris.util.ResourceUtils;

final class AdapterSetupTask implements Runnable {
	final ViewDataLoader owner;
	AdapterSetupTask(ViewDataLoader viewdataloader) {
		owner = viewdataloader;
	}
	@Override
	public void run() {
		// 取消工作线程中挂起的回调
		if (owner.owner.workHandler != null) {
			// A null token removes every pending callback and message on this handler, not only
			// those with one tag.
			owner.owner.workHandler.removeCallbacksAndMessages(null);
		}
		// The last argument is true only when nextPageUrl is non-empty. TextUtils.isEmpty also
		// treats null as empty.
		owner.owner.adapter = new InfoCategorysAdapterHd(owner.owner.addedIds, owner.owner.getContext(), ResourceUtils
				.getLayoutId(owner.owner.context, "mall_list_item_bg_layout"),
				ResourceUtils.getLayoutId(owner.owner.context, "info_category_item"),
				owner.owner.getColumnCount(), owner.owner.cursor,
				!TextUtils.isEmpty(owner.owner.nextPageUrl));
		owner.owner.adapter.setSubscribeListener(owner.owner);
		owner.owner.adapter.setItemClickListener(owner.owner);
		owner.owner.listView.setAdapter(owner.owner.adapter);
	}
}
