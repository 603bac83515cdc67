/*
 * Routes request results back into a BookCategoryDetailView by matching each event's resId against
 * the view's requestId (the category list) or loadId (a feed load), and resets the matched id to
 * -1. The category-list response fills the view's parallel lists and starts the feed load for the
 * checked category. The feed response then loads that category's cursor.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;

import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;

final class DetailRequestCallback extends PrisCallback {
	final BookCategoryDetailView detailView;
	DetailRequestCallback(BookCategoryDetailView view) {detailView = view;}
	
	@Override
	public void onStringEvent(final int resId, final int taskId,
			final String msg) {
		
	}

	@Override
	public void onStringFlagEvent(final int resId, final int taskId,
			final String msg, final boolean succ) {
		// A stale or replaced load no longer matches loadId, so its result is ignored.
		if(detailView.loadId == resId){
			detailView.loadId = -1;
			if (succ) {
				detailView.pendingUrl = detailView.nextUrls
						.get(detailView.checkedIndex);
				detailView.adapter.detachList(detailView.listView);
				
			}
			detailView.adapter.setCursor(detailView.cursor, false, false);
			detailView.hideProgress();
		}
		
	}

	@Override
	public void onProtocolEvent(final int resId, final AtomResult result) {
		// Requeries only cursors that are already loaded for categories whose url hash appears in
		// the result; null cursors are skipped.
		for (int i = 0; i < detailView.urls.size(); i++) {
			String url = detailView.urls.get(i);
			if (SubscribeCache.containsUrlHash(result, url)) {
				Cursor cursor = detailView.cursors.get(i);
				if (cursor != null) {
					cursor.requery();
				}
			}
		}
	}

	@Override
	public void onProtocolEventFlag(final int resId, final AtomResult result,
			final boolean succ) {
		if(detailView.requestId == resId){
			detailView.requestId = -1;
			// All four lists grow together, so one index names the same category in each; cursors
			// and nextUrls start null until that category is loaded.
			for (final Object item : result.entries) {
				final AtomEntry atomEntry = (AtomEntry) item;
				detailView.choices.add(atomEntry.getTitle());
				detailView.urls.add(atomEntry
						.getLinkHref(ApiAction.EAlernate));
				detailView.cursors.add(null);
				detailView.nextUrls.add(null);
			}
			detailView.addCategoryHead(detailView.choices);
			detailView.bindAdapter(null);
			// checkedIndex must already be a valid index into urls at this point.
			detailView.loadId = SubscribeManager.getInstance().requestFeed(detailView.urls.get(detailView.checkedIndex));
		}else if(detailView.loadId == resId){
			detailView.loadId = -1;
			String href = result.feed.getLinkValue(ApiAction.EPageNext);
			int index = detailView.checkedIndex;
			// Both callbacks get the category index and the next-page href; succ only chooses
			// which callback class handles the loaded cursor.
			if(succ){
				CursorLoadTask.load(null, detailView.urls.get(index), 
						new BookRankPageCallback(this, index, href));
			}else{
				CursorLoadTask.load(null, detailView.urls.get(index), 
						new BookRankTaggedCallback(this, index, href));
			}
		}
		
	}

}
