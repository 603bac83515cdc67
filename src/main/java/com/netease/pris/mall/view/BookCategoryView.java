/*
 * Shows one bookstore category as a list of books, with a header of radio tabs for its
 * sub-categories. Each tab owns a url, a next-page url and a cached cursor, kept in parallel lists
 * indexed by tab position. setCategory or restoreState fills the lists, then setupAdapter builds
 * the header and adapter; the category request is tracked through requestId and the callbacks
 * registered in onFinishInflate. Clicking a book cell or topic cell stacks a detail view on top as
 * a child. saveState and restoreState round-trip the lists, the checked tab, the list scroll state
 * and any open detail view, and onPageReset releases the adapter, listeners and every cursor.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.CustomRadioGroup;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class BookCategoryView extends ViewpagerBaseView implements View.OnClickListener
{
	/**
	 * Bundle keys: saveState writes and restoreState reads the same set, so renaming one breaks
	 * restoring saved pages.
	 */
	private static final String KEY_CHECKED_INDEX = "save_checkedindex";
	private static final String KEY_INDEXS = "save_indexs";
	private static final String KEY_CHILD = "save_child";
	private static final String KEY_STAT = "save-stat-bookcategory";
	private static final String KEY_URLS = "save_urls";
	private static final String KEY_NAMES = "save_names";
	private static final String KEY_NEXT_URLS = "save_nexturls";

	private BookCategoryDetailView detailView;
	private BasePage pageListener;

	private CustomRadioGroup radioGroup;
	BookListAdapter adapter;
	/**
	 * Id of the request in flight; -1 means none, which restoreCategory requires before it issues
	 * a new one.
	 */
	int requestId = -1;
	/**
	 * Boxed tab indexes; restoreState reopens cached cursors only for the indexes listed here.
	 */
	ArrayList checkedIndexes = new ArrayList();
	int checkedIndex;
	private ArrayList nameList = new ArrayList();
	ArrayList urlList = new ArrayList();
	ArrayList nextUrlList = new ArrayList();
	/**
	 * Parallel to urlList: entry i is the cached cursor for tab i, or null; onPageReset closes
	 * each non-null one.
	 */
	ArrayList cursorList = new ArrayList();
	String pendingQuery;
	private LinearLayout headView;
	private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	Cursor defaultCursor;

	PrisCallback dataListener = new CategoryCallback(this);
	AbsListView.OnScrollListener scrollListener = new CategoryScrollListener(this);

	/**
	 * Must run after urlList and nameList are filled, because initHeader builds one tab per name
	 * and one null slot per url. With a null cursor the adapter starts on defaultCursor; otherwise
	 * its last flag is true only while pendingQuery is non-empty.
	 */
	private void setupAdapter(Cursor subscribes)
	{
		initHeader();
		// Added before setAdapter; the false argument keeps the header itself from being
		// selectable.
		listView.addHeaderView(headView, null, false);
		defaultCursor = SubscribeCache.queryByUrlHash("");
		if (null == subscribes)
			adapter = new BookListAdapter(getContext(), getColumnCount(), defaultCursor, false);
		else if (TextUtils.isEmpty(pendingQuery))
			adapter = new BookListAdapter(getContext(), getColumnCount(), subscribes, false);
		else
			adapter = new BookListAdapter(getContext(), getColumnCount(), subscribes, true);
		adapter.setMode(BookListAdapter.MODE_CELL);
		adapter.setClickListener(this);
		listView.setAdapter(adapter);
	}

	private void initHeader()
	{
		headView = (LinearLayout) inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_category_head"), null);
		LinearLayout content = (LinearLayout) headView.findViewById(ResourceUtils.getViewId(context, "head_content"));
		radioGroup = BaseContainerView.createBookTypeGroup(getContext(), nameList);
		content.addView(radioGroup);
		// one empty slot per category for its next-page url and cursor
		for (String string : (ArrayList<String>) urlList)
		{
			nextUrlList.add(null);
			cursorList.add(null);
		}

		// Set before the listener is attached, so restoring the checked tab is not reported to the
		// new listener.
		radioGroup.setCheckedIndex(checkedIndex);
		radioGroup.setRadioGroupListener(new CategoryTabSelectListener(this));
	}

	/**
	 * Runs at most once per pending query. It needs a non-empty pendingQuery and no request in
	 * flight, then fetches the next page of the checked tab from nextUrlList, and clears
	 * pendingQuery so later calls do nothing.
	 */
	final void restoreCategory()
	{
		if (!TextUtils.isEmpty(pendingQuery) && requestId == -1)
		{
			adapter.attachList(listView);
			requestId = SubscribeManager.getInstance().requestCategoryMore((String) nextUrlList.get(checkedIndex),
					(String) urlList.get(checkedIndex));
			pendingQuery = null;
		}
	}

	/**
	 * Example: a screen of size class normal or smaller gives 1 column in any orientation; a
	 * larger screen gives 3 in landscape and 2 in portrait.
	 */
	private int getColumnCount()
	{
		int columns = 2;
		Configuration cf = context.getResources().getConfiguration();
		if ((cf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL)
			columns = 1;
		else
		{
			if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE)
				columns = 3;
			else
				// 两列
				columns = 2;
		}
		return columns;
	}

	@Override
	public void onPageReset()
	{
		requestId = -1;
		// Unregisters the callback added in onFinishInflate, so results that arrive after the
		// reset reach no listener.
		SubscribeManager.getInstance().removeCallback(dataListener);
		dataListener = null;

		if (null != adapter)
		{
			adapter.release();
			adapter = null;
		}
		if (null != radioGroup)
		{
			radioGroup.setRadioGroupListener(null);
			radioGroup = null;
		}
		if (null != listView)
		{
			listView.setOnScrollListener(null);
			scrollListener = null;
		}
		urlList.clear();
		nextUrlList.clear();
		// Closes each cached cursor before the list is cleared; null slots are tabs that never had
		// a cursor.
		for (Iterator iterator = cursorList.iterator(); iterator.hasNext();)
		{
			Cursor cursor = (Cursor) iterator.next();
			if (null != cursor)
			{
				cursor.close();
			}
		}
		cursorList.clear();

		if (null != defaultCursor)
		{
			defaultCursor.close();
			defaultCursor = null;
		}

		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v)
	{
		if (v instanceof BookItemCell)
		{
			// The cell's tag is an EntryViewHolder whose payload is the Subscribe it shows.
			Subscribe subscribe = (Subscribe) ((EntryViewHolder) ((BookItemCell) v).getTag()).payload;
			String link = subscribe.getLink();
			String title = subscribe.getTitle();
			// Only books with both a link and a title open the detail view; for any other book the
			// click does nothing.
			if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(title))
			{
				detailView = (BookCategoryDetailView) inflater.inflate(ResourceUtils.getLayoutId(context,
						"bookstore_category_detail"), null);
				// Kept in detailView so that saveState can save it under KEY_CHILD.
				addView(detailView);
				detailView.show(pageListener, link, title);
			}
		}
		else if (v instanceof BookTopicCell)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			BookRecommendMoreViewHd hd = (BookRecommendMoreViewHd) inflater.inflate(ResourceUtils.getLayoutId(context,
					"bookstore_hd_recommend_more"), null, false);
			EntryViewHolder holder = (EntryViewHolder) v.getTag();
			hd.bind(pageListener, null, (Subscribe) holder.payload);
			addView(hd);
		}

	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Setup happens here, once the layout's child views exist; scrollListener and dataListener
		// are already created by the field initialisers.
		listView = (SaveStatListView) findViewById(ResourceUtils.getViewId(context, "book_category_listView"));
		// NOTE 没有分隔
		listView.setDividerHeight(0);
		listView.setFooterDividersEnabled(false);
		listView.setOnScrollListener(scrollListener);
		listView.setSelector(ResourceUtils.getColorId(context, "translucent"));

		SubscribeManager.getInstance().addCallback(dataListener);
	}

	@Override
	public void restoreState(Bundle state)
	{
		super.restoreState(state);
		// A saved child bundle means a detail view was open; it is recreated and given
		// pageListener, so setPageListener has to be called before restoreState.
		Bundle b = state.getBundle(KEY_CHILD);
		if (null != b)
		{
			detailView = (BookCategoryDetailView) inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_category_detail"),
					null);
			detailView.setHost(pageListener);
			detailView.restoreState(b);
			addView(detailView);
		}
		// Expects a bundle written by saveState; these lists replace the current ones wholesale.
		urlList = state.getStringArrayList(KEY_URLS);
		nameList = state.getStringArrayList(KEY_NAMES);
		nextUrlList = state.getStringArrayList(KEY_NEXT_URLS);
		checkedIndex = state.getInt(KEY_CHECKED_INDEX);
		checkedIndexes = state.getIntegerArrayList(KEY_INDEXS);
		// Rebuilds cursorList with one slot per url. With 3 urls and checkedIndexes [0, 2], slots
		// 0 and 2 get cached cursors and slot 1 stays null.
		for (int index = 0; index < urlList.size(); index++)
		{
			if (checkedIndexes.contains(new Integer(index)))
				cursorList.add(SubscribeCache.queryByUrlHash((String) urlList.get(index)));
			else
				cursorList.add(null);
		}
		// If the checked tab has no cached cursor, this passes null and setupAdapter falls back to
		// defaultCursor.
		setupAdapter((Cursor) cursorList.get(checkedIndex));
		Parcelable ps = state.getParcelable(KEY_STAT);
		// The list's scroll state is restored only after the adapter exists.
		if (null != ps)
			listView.onRestoreInstanceState(ps);
	}

	public void setPageListener(BasePage pageListener)
	{
		this.pageListener = pageListener;
	}

	/**
	 * Expects a category with at least one child, since the first request reads urlList at
	 * checkedIndex. The list shows the default cursor under the progress indicator, and requestId
	 * records the request's id.
	 */
	public void setCategory(SubCenterCategory mCategory)
	{
		showProgress();
		for (SubCenterCategory child : mCategory.getChildren())
		{
			urlList.add(child.getUrl());
			nameList.add(child.getName());
		}
		setupAdapter((Cursor) null);

		requestId = SubscribeManager.getInstance().requestCategory((String) urlList.get(checkedIndex));
	}

	public BookCategoryView(Context context)
	{
		super(context);
	}

	public BookCategoryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean handleConfigurationChange(Configuration newConfigure)
	{
		// Column count depends on orientation and screen size, so a rotation recomputes it; before
		// setupAdapter runs there is no adapter to update.
		if (null != adapter)
			adapter.setColumnCount(getColumnCount());
		return super.handleConfigurationChange(newConfigure);
	}

	@Override
	public Bundle saveState()
	{
		Bundle o = new Bundle();
		o.putIntegerArrayList(KEY_INDEXS, checkedIndexes);
		o.putInt(KEY_CHECKED_INDEX, checkedIndex);
		o.putStringArrayList(KEY_URLS, urlList);
		o.putStringArrayList(KEY_NAMES, nameList);
		o.putStringArrayList(KEY_NEXT_URLS, nextUrlList);
		// listView and detailView are saved only when present, so a page saved before inflation,
		// or with no detail open, omits those keys.
		if (null != listView)
			o.putParcelable(KEY_STAT, listView.onSaveInstanceState());
		if (null != detailView)
			o.putBundle(KEY_CHILD, detailView.saveState());
		return o;
	}

}
