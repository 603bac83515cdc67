package com.netease.pris.mall.view;

import com.netease.pris.storage.SubscribeCache;

final class ViewDataLoader implements Runnable {
	final InfoCategorysViewHd owner;
	
	ViewDataLoader(InfoCategorysViewHd hd) {
		owner = hd;
	}

	/**
	 * The query runs here, and the adapter is built through runOnMain because views may only
	 * be touched on the UI thread.
	 */
	@Override
	public void run() {
		// 获取订阅查询信息的游标
		owner.cursor = SubscribeCache.queryByUrlHash(owner.categoryKey);
		owner.runOnMain(new AdapterSetupTask(this));
	}
}
