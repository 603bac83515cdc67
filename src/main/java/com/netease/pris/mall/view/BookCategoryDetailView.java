/*
 * Shows a book category as a list, with a tab strip of sub-categories, under a title bar pushed
 * onto the host page. show requests the category through SubscribeManager; DetailRequestCallback,
 * ListScrollListener and CategorySelectListener are built with this view. For each sub-category
 * the view keeps URLs, next-page URLs and cursors in parallel lists indexed like the tabs.
 * saveState and restoreState carry those lists across recreation. onPageReset closes the cursors
 * and removes the callback registered in onFinishInflate.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.mall.widget.ScrollChoiceTitle;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;

import java.util.ArrayList;

public class BookCategoryDetailView extends ViewpagerBaseView implements
		View.OnClickListener {
	/**
	 * Bundle keys written by saveState and read by restoreState; the two must stay matched.
	 */
	private static final String KEY_TITLE = "save_title";

	private static final String KEY_CHECKED_INDEX = "save_checkedindex";

	private static final String KEY_CHOICES = "save_chioces";

	private static final String KEY_URLS = "save_urls";

	private static final String KEY_NEXT_URLS = "save_nexturls";

	private static final String KEY_INDEXS = "save_indexs";

	private static final String KEY_STAT = "save-stat-bookcategorydetail";

	private ScrollChoiceTitle scrollChoiceTitle;

	private BasePage host;
	private String title;
	/**
	 * Ids of the outstanding subscribe request and next-page load, with -1 meaning none.
	 * loadPendingUrl only starts a load while loadId is -1.
	 */
	int requestId = -1;
	int loadId = -1;
	/**
	 * Position i of urls, nextUrls and cursors belongs to tab i. indexes lists the positions whose
	 * cursor is requeried from the cache on restore.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	ArrayList<String> nextUrls = new ArrayList<String>();
	ArrayList<Cursor> cursors = new ArrayList<Cursor>();
	ArrayList<String> choices = new ArrayList<String>();
	ArrayList<Integer> indexes = new ArrayList<Integer>();
	int checkedIndex;
	/**
	 * Next-page URL waiting to load; when non-empty, bindAdapter passes true as the adapter's last
	 * argument and loadPendingUrl may fire.
	 */
	String pendingUrl;

	BookListAdapter adapter;
	Cursor cursor;

	private LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public BookCategoryDetailView(Context context) {
		super(context);
	}

	public BookCategoryDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	PrisCallback subscribeListener = new DetailRequestCallback(this);
	AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

	/**
	 * One column on normal or smaller screens, otherwise 3 in landscape and 2 in portrait; for
	 * example, a large portrait screen gives 2.
	 */
	private int getColumnCount() {
		int ret = 2;
		Configuration config = context.getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			ret = 1;
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ret = 3;
		}
		return ret;
	}

	void bindAdapter(Cursor c) {
		// Always requeries the cache into the cursor field, which onPageReset closes. That cursor
		// backs the adapter only when c is null.
		cursor = SubscribeCache.queryByUrlHash("");
		if (c == null) {
			adapter = new BookListAdapter(context, getColumnCount(), cursor,
					false);
		} else if (TextUtils.isEmpty(pendingUrl)) {
			adapter = new BookListAdapter(context, getColumnCount(), c,
					false);
		} else {
			adapter = new BookListAdapter(context, getColumnCount(), c,
					true);
		}
		adapter.setClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
	}

	final void loadPendingUrl() {
		// Runs only with a pending URL and no load in progress. It then clears pendingUrl so the
		// same page is not requested twice. Needs an adapter and a checkedIndex valid in both URL
		// lists.
		if (!TextUtils.isEmpty(pendingUrl) && loadId == -1) {
			adapter.attachList(listView);
			loadId = SubscribeManager.getInstance().loadNextPage(
					nextUrls.get(checkedIndex), urls.get(checkedIndex));
			pendingUrl = null;
		}
	}

	@Override
	public void onPageReset() {
		super.onPageReset();
		SubscribeManager.getInstance().removeCallback(subscribeListener);
		for (Cursor c : cursors) {
			if (c != null) {
				c.close();
			}
		}
		urls.clear();
		nextUrls.clear();
		cursors.clear();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void restoreState(Bundle newSavedState) {
		super.restoreState(newSavedState);
		title = newSavedState.getString(KEY_TITLE);
		checkedIndex = newSavedState.getInt(KEY_CHECKED_INDEX);
		choices = newSavedState.getStringArrayList(KEY_CHOICES);
		urls = newSavedState.getStringArrayList(KEY_URLS);
		nextUrls = newSavedState.getStringArrayList(KEY_NEXT_URLS);
		indexes = newSavedState.getIntegerArrayList(KEY_INDEXS);
		pendingUrl = nextUrls.get(checkedIndex);
		for (int i = 0; i < urls.size(); i++) {
			if (indexes.contains(i)) {
				cursors.add(SubscribeCache.queryByUrlHash(urls.get(i)));
			} else {
				cursors.add(null);
			}
		}
		listView.setVisibility(INVISIBLE);
		addTitleView(title);
		addCategoryHead(choices);
		bindAdapter(cursors.get(checkedIndex));
		Parcelable p = newSavedState.getParcelable(KEY_STAT);
		postDelayed(new RestoreStateRunnable(this, p), 200);
	}

	public void setHost(BasePage host) {
		this.host = host;
	}

	/**
	 * Pushes the title bar, shows progress and requests the category. Results come through
	 * subscribeListener, which onFinishInflate registered.
	 */
	public void show(BasePage host, String url, String title) {
		this.title = title;
		this.host = host;
		addTitleView(title);
		showProgress();
		requestId = SubscribeManager.getInstance().requestSubscribes(url);
	}

	/**
	 * Does nothing without a host. Otherwise it hides the right button and view2, makes the bar
	 * the host's header, and pushes it so that onBackPressed can pop it.
	 */
	private void addTitleView(String title) {
		if (this.host != null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View titleBar = inflater.inflate(ResourceUtils.getLayoutId(context,
					"bookstore_hd_title"), null);
			View left = ResourceUtils.findViewByName(context, "left", titleBar);
			left.setOnClickListener(new ReloadClickListener(this));
			((TextView) ResourceUtils.findViewByName(context, "textView1",
					titleBar)).setText(ResourceUtils.getStringId(context,
					"mall_left_title_for_bookstore_text"));
			((TextView) ResourceUtils.findViewByName(context, "textView2",
					titleBar)).setText(title);
			ResourceUtils.findViewByName(context, "button2", titleBar)
					.setVisibility(View.INVISIBLE);
			ResourceUtils.findViewByName(context, "view2", titleBar)
					.setVisibility(View.INVISIBLE);
			host.getHost().setHeaderView(titleBar);
			host.pushView(titleBar);
		}
	}

	/**
	 * Tab i is tagged with i as a string, and the tab at checkedIndex is selected. The strip is
	 * wrapped in the category head layout and added as a list header, so listView must already
	 * exist.
	 */
	void addCategoryHead(ArrayList<String> choices) {
		scrollChoiceTitle = (ScrollChoiceTitle) inflater.inflate(ResourceUtils
				.getLayoutId(context, "scroll_choice_title"), null);
		for (int i = 0; i < choices.size(); i++) {
			scrollChoiceTitle.addTab(choices.get(i), i + "");
		}
		scrollChoiceTitle.selectIndex(checkedIndex);
		scrollChoiceTitle.setListener(new CategorySelectListener(this));

		LinearLayout headView = (LinearLayout) inflater.inflate(ResourceUtils
				.getLayoutId(context, "bookstore_category_detail_head"), null);
		LinearLayout head_content = (LinearLayout) headView
				.findViewById(ResourceUtils.getViewId(context, "head_content"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		head_content.addView(scrollChoiceTitle, layoutParams);
		listView.addHeaderView(headView);
	}

	@Override
	public boolean handleConfigurationChange(Configuration newConfig) {
		if (adapter != null) {
			adapter.setColumnCount(getColumnCount());
		}
		return super.handleConfigurationChange(newConfig);
	}

	@Override
	protected boolean onBackPressed() {
		if (getVisibility() == View.VISIBLE) {
			if (host != null) {
				host.popView();
				if (host.getHost() != null) {
					host.getHost().setHeaderView(host.peekView());
				}
			}
			this.setVisibility(View.GONE);
			((ViewGroup) this.getParent()).removeView(this);
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putInt(KEY_CHECKED_INDEX, checkedIndex);
		bundle.putStringArrayList(KEY_CHOICES, choices);
		bundle.putStringArrayList(KEY_URLS, urls);
		bundle.putStringArrayList(KEY_NEXT_URLS, nextUrls);
		bundle.putIntegerArrayList(KEY_INDEXS, indexes);
		if (listView != null) {
			bundle.putParcelable(KEY_STAT, listView.onSaveInstanceState());
		}
		return bundle;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (SaveStatListView) this
				.findViewById(ResourceUtils.getViewId(context,
						"book_category_detail_listView"));
		listView.setDividerHeight(0);
		listView.setSelector(ResourceUtils.getColorId(context, "translucent"));
		SubscribeManager.getInstance().addCallback(subscribeListener);
	}

	@Override
	public void onClick(View v) {
		if (v instanceof BookItemCell) {
			BookItemCell cell = (BookItemCell) v;
			EntryViewHolder holder = (EntryViewHolder) cell.getTag();
			Subscribe book = (Subscribe) holder.payload;
			Navigation.openSubscribeDetails(getContext(), book, false);
		} else if (v instanceof BookTopicCell) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			BookRecommendMoreViewHd bookRecommendMore = (BookRecommendMoreViewHd) mInflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_hd_recommend_more"), null, false);
			BookTopicCell cell = (BookTopicCell) v;
			EntryViewHolder holder = (EntryViewHolder) cell.getTag();
			Subscribe subscribe = (Subscribe) holder.payload;
			bookRecommendMore.bind(this.host,null,subscribe);
			this.addView(bookRecommendMore);
		}
	}
}
