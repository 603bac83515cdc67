/*
 * Loads history matches for the dropdown's filter text. publishResults ignores the FilterResults
 * and starts a SearchHistoryTask, which calls queryMatches off the main thread. queryMatches asks
 * SearchHistoryStore for the current or default account's entries, and readContents copies the
 * "content" column of each row into a list.
 */
package com.netease.pris.hd.book.search;

import android.database.Cursor;
import android.widget.Filter;

import com.netease.pris.storage.SearchHistoryStore;
import com.netease.pris.transaction.RequestManager;

import java.util.ArrayList;

class SearchHistoryFilter extends Filter {
	final SearchDropdownAdapter owner;
	private ArrayList cachedList = new ArrayList(2);

	SearchHistoryFilter(SearchDropdownAdapter o) {
		owner = o;
	}

	private ArrayList readContents(Cursor cursor, ArrayList list) {
		// A passed-in list is cleared and reused; otherwise a new one is made.
		if (list == null) list = new ArrayList(2);
		else list.clear();
		if (cursor!=null&&cursor.moveToFirst()) {
			// If the column is missing or the cursor is empty, the list stays empty.
			int columnIndex = cursor.getColumnIndex("content");
			if (columnIndex >= 0)
				while (!cursor.isAfterLast()) {
					list.add(cursor.getString(columnIndex));
					cursor.moveToNext();
				}
		}
		return list;
	}
	
	ArrayList queryMatches(CharSequence keyList, ArrayList result) {
		if (result == null) result = new ArrayList(2);
		else result.clear();
		Cursor cursor = null;
		// Non-empty text is lowercased and passed as the key with -1; null or empty text passes a
		// null key with 10.
		if (keyList != null && keyList.length() > 0) {
			String keyStr = keyList.toString().toLowerCase();
			cursor = SearchHistoryStore.searchHistory(owner.context, 
					RequestManager.getInstance().getUserAccountOrDefault(), 
					keyStr, -1);
        } else
        	cursor = SearchHistoryStore.searchHistory(owner.context, 
					RequestManager.getInstance().getUserAccountOrDefault(), 
					null, 10);
        readContents(cursor, result);
        // The cursor is closed once its rows are copied, so callers get a plain list.
        cursor.close();
		return result;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		return null;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// A new task runs on each publish, carrying this constraint.
		new SearchHistoryTask(this, constraint).execute(new Void[0]);
	}
}
