/*
 * Starts a new ClearHistoryTask on each click, since an AsyncTask instance can run only once.
 */
package com.netease.pris.hd.book.search;

import android.view.View;

final class ClearHistoryClickListener implements View.OnClickListener {
	final SearchDropdownAdapter owner;
	ClearHistoryClickListener(SearchDropdownAdapter o) {owner = o;}
	@Override
	public void onClick(View v) {new ClearHistoryTask(owner).execute(new Void[0]);}
}
