/*
 * Reacts to search state changes. On start it schedules the suggestion popup. On stop it deletes
 * the current account's search history, re-enables suggestions, clears the input and refreshes its
 * filtering.
 */
package com.netease.pris.mall.view;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.mall.view.adapter.SearchStateListener;
import com.netease.pris.storage.SearchHistoryStore;

final class SearchAdapterListener implements SearchStateListener {
	final InfoSearchView owner;
	SearchAdapterListener(InfoSearchView infosearchview) {
		owner = infosearchview;
	}
	@Override
	public void onSearchStart() {
		owner.scheduleSearchPopup();
	}
	@Override
	public void onSearchStop() {
		SearchHistoryStore.deleteByAccount(owner.context, RequestManager.getInstance().getUserAccountOrDefault());
		owner.suggestAdapter.setEnabled(true);
		owner.searchInput.setText("");
		owner.searchInput.refreshFiltering();
	}
}
