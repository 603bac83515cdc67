/*
 * Backs a search box dropdown with history strings plus one trailing row that clears them.
 * getFilter lazily creates a single SearchHistoryFilter that reloads the items. SearchHistoryTask
 * replaces the list and ClearHistoryTask empties it, both under lock, and each then calls
 * notifyDataSetChanged. The trailing row's click listener starts the clear.
 */
package com.netease.pris.hd.book.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.netease.pris.hd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown adapter listing the search history, followed by an entry that
 * clears it.
 */
public class SearchDropdownAdapter extends BaseAdapter implements Filterable {
	private static final int MAX_HISTORY = 10;
	private static final String SEARCH_LOG_TAG = "MallAdapterForSearch";
	Context context;
	private SearchHistoryFilter filter;

	/**
	 * Holds the history strings; replaced wholesale by SearchHistoryTask, so it is not final.
	 */
	List items = new ArrayList();
	/**
	 * Shared with the two tasks, which hold it while touching items.
	 */
	final Object lock = new Object();

	public SearchDropdownAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// One extra for the clear row, so an empty history still counts 1.
		return items.size() + 1;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new SearchHistoryFilter(this);
		return filter;
	}

	@Override
	public Object getItem(int position) {
		// The last position is the clear row and has no item.
		if (getCount() <= 0 || position == getCount() - 1) {
			return null;
		} else {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// The clear row is inflated fresh each time rather than recycled.
		if (position == getCount() - 1) {
			Log.v(SEARCH_LOG_TAG, "清除历史记录");
			v = LayoutInflater.from(context).inflate(
					R.layout.simple_dropdown_item_clear, parent, false);
			// 当存储的历史记录为空时，并不显示清除历史记录的选项
			if (getCount() == 1) {
				v.setVisibility(View.GONE);
				Log.v(SEARCH_LOG_TAG, "历史记录为空");
			}
			v.setOnClickListener(new ClearHistoryClickListener(this));
		} else {
			TextView tv = null;
			// Only a TextView convertView is reused for history rows; anything else is replaced by
			// a newly inflated row.
			if (convertView != null && (convertView instanceof TextView)) {
				tv = (TextView) convertView;
				v = tv;
			} else {
				tv = (TextView) LayoutInflater.from(context).inflate(
						R.layout.simple_dropdown_item_1line, parent, false);
				v = tv;
			}
			// Items are cast to String, so the list must hold only strings.
			Object obj = getItem(position);
			if (obj != null) {
				String text = (String) obj;
				tv.setText(text);
			}
		}
		return v;
	}
}
