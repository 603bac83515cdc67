/*
 * Shows a full list of books for either a topic or a category, and is opened on top of another
 * page. onFinishInflate finds the list and prepares a loading footer. bind then picks the source
 * URL and title, opens the cached cursor for that URL, chooses a topic or recommend adapter and
 * applies restored state. Last, loadData pushes a title bar into the view pager, registers
 * dataListener and requests items. onBackPressed pops that title bar and removes the view, and it
 * and onPageReset release everything through ensureProgressBar.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BookTopicAdapter;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;
import com.netease.pris.util.StringUtils;

public class BookRecommendMoreView extends ViewpagerBaseView {
	public static final boolean ENABLE_LOG = false;
	public static final String TAG = BookRecommendMoreView.class.getSimpleName();

	/**
	 * saveState writes these keys and bind reads them back from arguments.
	 */
	private static final String LIST_STATE_KEY = "RecommendMore_List_State";
	private static final String NEXT_URL_KEY = "RecommendMore_Next_Url";

	/**
	 * Computed once in the constructor and not updated when the orientation changes.
	 */
	private int columnCount = 1;
	/**
	 * Holds the request id returned to loadData.
	 */
	int loadTaskId = -1;

	private String title = null;
	String categoryUrl = null;
	String nextUrl = null;
	SubCenterCategory category3 = null;
	BasePage viewPager = null;

	MultiItemCursorAdapter adapter = null;
	Cursor cursor = null;
	LinearLayout footerView = null;

	/**
	 * These three listeners are nulled by ensureProgressBar.
	 */
	AbsListView.OnScrollListener scrollListener = new ScrollLoadListener(this);
	OnClickListener leftClickListener = new TopicItemClickListener(this);
	PrisCallback dataListener = new RecommendMoreCallback(this);

	public BookRecommendMoreView(Context context) {
		this(context, null);
	}

	public BookRecommendMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// context must be set before computeColumnCount, which reads it.
		this.context = context;
		columnCount = computeColumnCount();
	}

	/**
	 * Small and normal screens get 1 column; larger screens get 3 in landscape and 2 otherwise.
	 */
	private int computeColumnCount() {
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			return 1;	
		} else {
			return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;	
		}
	}

	private void setupTitleBar() {
		// Returns without a title bar until bind has supplied viewPager and category3.
		if (context == null || category3 == null || viewPager == null) {
			return;
		}

		// Pushes the title bar into the parent view pager
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toolbar = inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_title"), null);

		View tempView = ResourceUtils.findViewByName(context, "leftbutton", toolbar);
		tempView.setVisibility(View.VISIBLE);
		tempView.setOnClickListener(new MoreButtonClickListener(this));

		tempView = ResourceUtils.findViewByName(context, "leftview", toolbar);
		tempView.setVisibility(View.VISIBLE);

		TextView titleView = (TextView) ResourceUtils.findViewByName(context, "textView1", toolbar);
		titleView.setText(title);

		tempView = ResourceUtils.findViewByName(context, "button1", toolbar);
		tempView.setVisibility(View.GONE);

		tempView = ResourceUtils.findViewByName(context, "view1", toolbar);
		tempView.setVisibility(View.GONE);
		// The toolbar becomes the host's header and is pushed onto the pager's view stack, which
		// onBackPressed pops.
		viewPager.getHost().setHeaderView(toolbar);
		viewPager.pushView(toolbar);
	}

	private void setupListView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Looks up listView2 among this view's inflated children, which is why this runs from
		// onFinishInflate.
		listView = (SaveStatListView) ResourceUtils.findViewByName(context, "listView2", this);
		footerView = (LinearLayout) inflater.inflate(ResourceUtils.getLayoutId(context, "foot_loading"), null);
		LinearLayout progressbar = (LinearLayout) ResourceUtils.findViewByName(context, "foot_linear_progress", footerView);
		progressbar.setVisibility(View.VISIBLE);
		TextView tv = (TextView) ResourceUtils.findViewByName(context, "foot_text", footerView);
		tv.setText("\u52a0\u8f7d\u66f4\u591a");
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setFooterDividersEnabled(false);
		listView.setOnScrollListener(scrollListener);
	}

	private void loadData() {
		// Setup title bar.
		setupTitleBar();

		// Registers the callback.
		SubscribeManager.getInstance().addCallback(dataListener);

		// Requests the data when no state was restored.
		if (arguments == null) {
			showProgress();
			loadTaskId = SubscribeManager.getInstance().requestItems(categoryUrl);
		}
	}

	@Override
	public void onPageReset() {
		super.onPageReset();
		// Resetting the page releases the callback, cursor, adapter and references.
		ensureProgressBar();
	}

	/**
	 * A non-null topic takes priority: its link and title are used, and category3 is used only
	 * when topic is null.
	 */
	public void bind(BasePage viewPager, SubCenterCategory category3, Subscribe topic) {
		this.viewPager = viewPager;
		this.category3 = category3;
		if (topic != null) {
			categoryUrl = topic.getLink();
			title = topic.getTitle();
		} else if (category3 != null) {
			categoryUrl = category3.getUrl();
			title = category3.getName();
		}
		// The cursor comes from the local cache keyed by the hash of categoryUrl, so previously
		// stored items show before any network reply.
		cursor = SubscribeCache.queryByUrlHash(categoryUrl);

		if (adapter == null) {
			if (topic != null) {
				BookTopicAdapter topicAdapter = new BookTopicAdapter(context, columnCount, cursor);
				topicAdapter.setItemClickListener(leftClickListener);

				adapter = topicAdapter;
				// The header is added before setAdapter, because a ListView's header and footer
				// wrapping is set up when the adapter is set.
				addTopicHeader(topic.getTitle(), topic.getContent());
			} else if (category3 != null) {
				adapter = new BookRecommendAdapter(this, context, ResourceUtils.getLayoutId(context, "mall_list_item_bg_layout"),
						ResourceUtils.getLayoutId(context, "bookstore_recommend_list_item"), columnCount, cursor);
			}
			// Adding the footer before setAdapter makes the list wrap the adapter for footers, so
			// footers can still be added afterwards. Removing it at once keeps it off screen for
			// now.
			listView.addFooterView(footerView);
			listView.setAdapter(adapter);
			listView.removeFooterView(footerView);
		}
		if (arguments != null) {
			// The saved scroll state is applied after the adapter is set, so it has rows to
			// restore against.
			if (arguments.getParcelable(LIST_STATE_KEY) != null) {
				listView.onRestoreInstanceState(arguments.getParcelable(LIST_STATE_KEY));
			}
			nextUrl = arguments.getString(NEXT_URL_KEY);
		}
		loadData();
	}

	public void addTopicHeader(String topicTitle, String prompt) {
		// No header is added when either the title or the prompt is empty. Otherwise the cell
		// shows both texts in full with no image.
		if (StringUtils.isEmpty(topicTitle) || StringUtils.isEmpty(prompt)) {
			return;
		}
		BookTopicCell view = (BookTopicCell) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "book_topic_cell"), null);
		view.bind(null, topicTitle, prompt);
		view.setImageVisible(false);
		view.setBackgroundResource(ResourceUtils.getDrawableId(context, "tile_zhuanti_head_bg"));
		view.setTitleMaxLines(Integer.MAX_VALUE);
		view.setPromptMaxLines(Integer.MAX_VALUE);
		listView.addHeaderView(view);
	}

	@Override
	protected boolean onBackPressed() {
		// Only a visible page handles Back; otherwise the base class decides.
		if (getVisibility() == View.VISIBLE) {
			if (viewPager != null) {
				viewPager.popView();
				if (viewPager.getHost() != null) {
					// After the pop, the host header is reset to whatever view is now on top of
					// the pager's stack.
					viewPager.getHost().setHeaderView(viewPager.peekView());
				}
			}

			ViewGroup parent = (ViewGroup) getParent();

			// The view is removed from its parent and released before the parent is told, and only
			// a BookRecommendView parent is notified.
			parent.removeView(this);
			ensureProgressBar();
			if (parent instanceof BookRecommendView) {
				((BookRecommendView) parent).onBackPressed();
			}
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * Unregisters dataListener, drops the listeners and list, closes the cursor and adapter and
	 * clears every reference. Each step checks or nulls its field, so a second call does nothing
	 * new.
	 */
	public void ensureProgressBar() {
		// unregister the data callback.
		if (dataListener != null) {
			SubscribeManager.getInstance().removeCallback(dataListener);
			dataListener = null;
		}
		if (listView != null) {
			listView = null;
		}
		leftClickListener = null;
		scrollListener = null;

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}

		if (adapter != null) {
			adapter.close();
			adapter = null;
		}
		categoryUrl = null;
		nextUrl = null;
		context = null;
		viewPager = null;
		category3 = null;
	}

	@Override
	public Bundle saveState() {
		Bundle b = new Bundle();
		b.putString(NEXT_URL_KEY, nextUrl);
		// The list state is saved only while the list exists and is visible; after
		// ensureProgressBar only the next URL, now null, is stored.
		if (listView != null && listView.getVisibility() == View.VISIBLE) {
			b.putParcelable(LIST_STATE_KEY, listView.onSaveInstanceState());
		}
		return b;
	}

	@Override
	protected void onFinishInflate() {
		// bind depends on listView and footerView, so it must run after inflation has finished.
		setupListView();
	}

}
