/*
 * Clears the search history in two steps. doInBackground deletes the stored history for the
 * current or default account off the main thread. onPostExecute then runs on the main thread,
 * empties the adapter's list under its lock and refreshes the dropdown. The raw AsyncTask
 * overrides only cast and forward to the typed methods.
 */
package com.netease.pris.hd.book.search;

import android.os.AsyncTask;

import com.netease.pris.storage.SearchHistoryStore;
import com.netease.pris.transaction.RequestManager;

class ClearHistoryTask extends AsyncTask {
	final SearchDropdownAdapter owner;
	public ClearHistoryTask(SearchDropdownAdapter o) {
		super();
		owner = o;
	}

	protected Void clearHistoryInBackground(Void... params) {
		SearchHistoryStore.deleteByAccount(owner.context, 
				RequestManager.getInstance().getUserAccountOrDefault());
		return null;
	}

	protected void onHistoryCleared(Void result) {
		synchronized (owner.lock) {
			// Emptying the list leaves getCount at 1, so only the hidden clear row remains.
			owner.items.clear();
			owner.notifyDataSetChanged();
		}
	}
	
	@Override
	protected Object doInBackground(Object[] arg0) {
		return clearHistoryInBackground((Void[]) arg0);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onHistoryCleared((Void) result);
	}
}
