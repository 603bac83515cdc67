/*
 * Runs one history query for a fixed constraint. doInBackground calls the filter's queryMatches
 * into a fresh list. onPostExecute then runs on the main thread, swaps that list into the adapter
 * under its lock and refreshes the dropdown.
 */
package com.netease.pris.hd.book.search;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

class SearchHistoryTask extends AsyncTask {
	final SearchHistoryFilter owner;
	private CharSequence query = null;
	
	public SearchHistoryTask(SearchHistoryFilter owner, CharSequence query) {
		super();
		this.owner = owner;
		this.query = query;
	}

	protected List loadHistory(Void... params) {
		Log.v("AppendAdapter", "TAGTAGTAG");
		// Passing null makes queryMatches allocate a new list, so the adapter never shares a list
		// with a later query.
		return owner.queryMatches(query, null);
	}

	protected void deliverResult(List result) {
		synchronized (owner.owner.lock) {
			owner.owner.items = result;
			if (result.size() >= 0)
				owner.owner.notifyDataSetChanged();
		}
	}
	
	@Override
	protected Object doInBackground(Object[] arg0) {
		return loadHistory((Void[]) arg0);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List) result);
	}
}
