/*
 * Dropdown adapter of suggestion strings for a search box. search stores the source key and query
 * and, in append mode, schedules a delayed load on the handler. addPendingRequest asks
 * SubscribeManager for suggestions and records the request id it gets back. Results enter through
 * applyResult, whose first element names the query they answer, or through applyItems, and the
 * mode decides whether the list is cleared first. A ContentLoadListener is registered with
 * SubscribeManager at construction and removed by destroy, which also clears the handler and nulls
 * the shared state.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SearchSuggestionAdapter extends BaseAdapter implements Filterable
{
	private static final int MAX_ITEMS = 10;

	/**
	 * Debounce delay in milliseconds for MSG_LOAD_DELAYED, also used by QueryListTask.
	 */
	static final int DELAY_MS = 500;

	public static final int MODE_REPLACE = 1;

	public static final int MODE_APPEND = 2;

	public static final int MODE_RESET = 3;

	public static final int MODE_SHOW = 4;

	/**
	 * Message codes: 0x1000 for the delayed load, 0x1001 (MSG_RESULT) for the lists QueryListTask
	 * posts, and 0x1002 (MSG_REMOTE_RESULT).
	 */
	static final int MSG_LOAD_DELAYED = 0x1000;

	static final int MSG_RESULT = MSG_LOAD_DELAYED + 1;

	static final int MSG_REMOTE_RESULT = MSG_LOAD_DELAYED + 2;

	private static final boolean DEBUG = false;

	private static final String TAG = SearchSuggestionAdapter.class
			.getSimpleName();

	Context context;

	private SuggestionFilter filter;

	boolean enabled = false;

	/**
	 * 已经销毁的标志
	 */
	boolean destroyed = false;

	private List items;

	/**
	 * Starts in reset mode; getCount lists rows only in reset and show modes.
	 */
	int mode = MODE_RESET;

	Handler handler;

	/**
	 * 结果回调
	 */
	PrisCallback listener;

	/**
	 * Guards items, the mode-based clearing and pendingIds in the apply and request methods.
	 */
	private final Object lock = new Object();

	private String sourceKey = null;

	private String query = null;

	/**
	 * Request ids returned by requestSuggestions, in the order the requests were made.
	 */
	LinkedList pendingIds;

	SearchStateListener observer;

	public SearchSuggestionAdapter(Context context)
	{
		destroyed = false;
		handler = new SearchResultHandler(this);
		this.items = new ArrayList();
		pendingIds = new LinkedList();
		listener = new ContentLoadListener(this);
		this.context = context;
		Collections.sort(items);
		SubscribeManager.getInstance().addCallback(listener);
	}

	void applyResult(LinkedList idsToApply)
	{
		Thread.currentThread().getStackTrace()[2].getMethodName();
		if (idsToApply != null)
		{
			// the first element is the query the results belong to
			String theQuery = (String) idsToApply.get(0);
			synchronized (lock)
			{
				// Results for any query other than the current one leave items unchanged, but
				// still notify and call the observer.
				if (theQuery != null && theQuery.equals(query))
				{
					if (items == null)
					{
						return;
					}
					// Append and reset modes replace the list; replace and show modes merge new
					// keys into it.
					if (mode == MODE_APPEND || mode == MODE_RESET)
					{
						items.clear();
					}
					// Starts at 1 to skip the query and skips duplicates, so in reset mode ["ab",
					// "x", "y", "x"] for query "ab" leaves items as [x, y].
					for (int i = 1; i < idsToApply.size(); i++)
					{
						String key = (String) idsToApply.get(i);
						if (!items.contains(key))
						{
							items.add(key);
						}
					}
				}
				notifyDataSetChanged();
				// Called on every non-null result, so an observer must be set before any result
				// arrives.
				observer.onSearchStart();
			}
		}
	}

	void applyItems(List idsToApply)
	{
		if (idsToApply != null)
		{
			synchronized (lock)
			{
				if (items == null)
				{
					return;
				}
				// Here replace, reset and show modes clear first and only append mode keeps
				// existing keys; each new key is added once.
				if (mode == MODE_REPLACE || mode == MODE_RESET
						|| mode == MODE_SHOW)
				{
					items.clear();
				}
				if (idsToApply.size() >= 0)
				{
					Iterator it = idsToApply.iterator();
					while (it.hasNext())
					{
						String key = (String) it.next();
						if (!items.contains(key))
						{
							items.add(key);
						}
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	final void addPendingRequest()
	{
		synchronized (lock)
		{
			if (mode != MODE_SHOW)
			{
				// Append and reset modes empty the visible list before the new request is sent.
				if (mode == MODE_APPEND || mode == MODE_RESET)
				{
					if (items != null)
					{
						items.clear();
						notifyDataSetChanged();
					}
				}
			}
			// Uses the sourceKey and query last stored by search.
			int id = SubscribeManager.getInstance().requestSuggestions(sourceKey, query);
			if (pendingIds != null)
			{
				pendingIds.add(Integer.valueOf(id));
			}
		}
	}

	/**
	 * @return the mode
	 */
	public int getMode()
	{
		return mode;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * @param observer
	 *            the observer to set
	 */
	public void setObserver(SearchStateListener observer)
	{
		this.observer = observer;
	}

	public void search(String sourceKey, String query)
	{
		Thread.currentThread().getStackTrace()[2].getMethodName();
		// Ignored after destroy.
		if (!destroyed)
		{
			this.sourceKey = sourceKey;
			this.query = query;

			// Only append mode schedules a load, and each call restarts the timer: two calls 200
			// ms apart trigger one load 500 ms after the second call.
			if (mode == MODE_APPEND)
			{
				handler.removeMessages(MSG_LOAD_DELAYED);
				handler.sendEmptyMessageDelayed(MSG_LOAD_DELAYED, DELAY_MS);
			}
		}

	}

	public void setEnabled(boolean status)
	{
		this.enabled = status;
	}

	public void destroy()
	{
		if (!destroyed)
		{
			// Runs once; later calls see destroyed set and do nothing.
			SubscribeManager.getInstance().removeCallback(listener);
			listener = null;
			handler.removeMessages(MSG_LOAD_DELAYED);
			handler.removeMessages(MSG_RESULT);
			handler.removeMessages(MSG_REMOTE_RESULT);
			handler.removeCallbacksAndMessages(null);
			handler = null;
			context = null;
			filter = null;
			items.clear();
			items = null;
			pendingIds.clear();
			pendingIds = null;
			sourceKey = null;
			query = null;
			destroyed = true;
		}
	}

	@Override
	public int getCount()
	{
		// 不能小于0
		int cnt = 0;
		if (!destroyed)
		{
			// Only reset and show modes list rows. An empty query with items adds one trailing
			// clear row, so 3 items give 4 rows with the clear row at position 3; a non-empty
			// query gives just the items.
			if (mode == MODE_RESET || mode == MODE_SHOW)
			{
				if (TextUtils.isEmpty(query))
				{
					if (items.size() > 0)
					{
						cnt = items.size() + 1;
					}
					
				}
				else
				{
					cnt = items.size();
				}
			}

		}
		return cnt;
	}

	@Override
	public Filter getFilter()
	{
		// Created on first use and kept until destroy.
		if (filter == null)
		{
			filter = new SuggestionFilter(this);
		}
		return filter;
	}

	@Override
	public Object getItem(int position)
	{
		if (!destroyed)
		{
			// Out-of-range positions, including the clear row, return null.
			if (position >= 0 && position < items.size())
			{
				return items.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position)
	{
		// Positions past the items, such as the trailing clear row, use view type 1, and items use
		// type 0.
		if (position < 0 || position >= items.size())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView view = null;
		// Any TextView is reused; ListView recycles views separately for each type that
		// getItemViewType reports.
		if (convertView != null && (convertView instanceof TextView))
		{
			view = (TextView) convertView;
		}
		else if (getItemViewType(position) == 0)
		{
			view = (TextView) LayoutInflater.from(context)
					.inflate(
							ResourceUtils
									.getLayoutId(context,
											"simple_dropdown_item_1line"),
							parent, false);
		}
		else if (1 == getItemViewType(position))
		{
			view = (TextView) LayoutInflater.from(context)
					.inflate(
							ResourceUtils.getLayoutId(context,
									"simple_dropdown_item_clear"), parent,
							false);
			// The clear row gets its RetryClickListener only when it is created, and a reused
			// clear row keeps the one it has.
			view.setOnClickListener(new RetryClickListener(this));
		}
		Object item = getItem(position);
		// The clear row has no item, so it keeps the text from its layout.
		if (item != null)
		{
			view.setText((String) item);
		}
		return view;
	}

	/**
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
}
