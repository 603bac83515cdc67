/*
 * Shows a book ranking list with two levels of category choice. A radio group in the list header
 * picks a first-level child of rootCategory, and a scrolling title bar below it picks one of that
 * child's own children; the list shows the books for the chosen pair. State for each pair is kept
 * in three parallel Vectors of arrays: the loaded cursor, an alternate cursor and the next-page
 * URL. loadCurrentData reads these slots and either shows a stored cursor or posts a load task to
 * a lazily started CommandThread and asks SubscribeManager for items. onPageReset closes every
 * stored cursor and drops every reference, and saveState records the indexes and scroll position
 * that initViews reads back.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.CustomRadioGroup;
import com.netease.framework.ui.widget.RadioGroupListener;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.mall.widget.OnTitleChangeListener;
import com.netease.pris.mall.widget.ScrollChoiceTitle;
import com.netease.pris.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BookRankView9 extends ViewpagerBaseView implements View.OnClickListener, RadioGroupListener, OnTitleChangeListener {

	/**
	 * saveState writes these keys and initViews reads them back from arguments, so both
	 * sides must use the same names.
	 */
	private static final String FIRST_INDEX_KEY = "first_index";
	private static final String SECOND_INDEXES_KEY = "second_indexs";
	private static final String RANK_LIST_STATE_KEY = "rank_list_state";

	/**
	 * Load modes handed to CursorLoadTask2 through loadCategory; loadCurrentData only uses
	 * LOAD_DEFAULT.
	 */
	static final int LOAD_DEFAULT = 0;
	static final int LOAD_FIRST_PAGE = 1;
	static final int LOAD_MORE = 2;

	Context context6;
	BasePage viewPager;

	SubCenterCategory rootCategory;

	/**
	 * Set by initScreenLayout. getColumnCount returns phoneColumns in landscape or in an undefined
	 * orientation, and tabletColumns in portrait.
	 */
	int phoneColumns;
	int tabletColumns;

	BookListAdapter adapter;
	int firstIndex;
	/**
	 * Selected second-level index for each first-level category, so switching back to a category
	 * shows the tab that was last picked there.
	 */
	int[] secondIndexes;

	RadioGroup radioGroup;
	ScrollChoiceTitle currentSecondTitle;
	ScrollChoiceTitle[] titles;
	LinearLayout secondTitleContainer;

	/**
	 * Element i of each Vector is an array sized to the child count of root child i, and slot j
	 * belongs to the pair (i, j); initViews fills all three in the same order.
	 */
	Vector cursorLists;
	Vector cursorListsAlt;
	Vector pageUrls;

	String requestUrl;

	/**
	 * -1 means no request is pending, and loadNextPage only starts while it is -1. Tab changes and
	 * onPageReset reset it.
	 */
	int loadTaskId = -1;
	/**
	 * Cleared as soon as a load-more request is sent, so a second trigger cannot resend the same
	 * page.
	 */
	String nextPageUrl;

	int columnCountPhone;
	int columnCountTablet;
	/**
	 * Once onPageReset sets this, setCursor closes any cursor that arrives instead of storing it.
	 */
	boolean destroyed = false;

	Cursor firstCursor;
	Cursor cachedCursor;
	Cursor loadedCursor;
	Cursor staleCursor;

	CommandThread loadThread;

	Parcelable savedListState;
	int handleFirstIndex;
	int handleSecondIndex;

	PrisCallback dataListener = new BookRankSubsListener2(this);

	AbsListView.OnScrollListener scrollListener = new BookRankScrollListener2(this);

	/**
	 * Set by handleConfigurationChange so that the next onSelectionChanged call is swallowed once.
	 */
	boolean skipSecondIndexCallback;

	Handler handler = new RankHandler(this);

	public BookRankView9(Context context, BasePage view, SubCenterCategory root, Bundle restoreInfo) {
		super(context);
		this.context6 = context;
		this.viewPager = view;
		this.rootCategory = root;
		restoreState(restoreInfo);
		// initViews builds the whole view and starts the first load, so rootCategory and
		// viewPager must already be set.
		initViews();
	}

	/**
	 * first is the first-level index and second the second-level one. Returns null for a pair not
	 * loaded yet and throws when either index is out of range.
	 */
	Cursor getCursor(int first, int second, boolean alternate) {
		Cursor[] cursorList;
		// The alternate table is consulted by loadCurrentData only when the main slot for the pair
		// is empty.
		if(alternate) {
			cursorList = (Cursor[]) cursorListsAlt.get(first);
		} else {
			cursorList = (Cursor[]) cursorLists.get(first);
		}
		return cursorList[second];
	}

	/**
	 * Returns null until setPageUrl has stored a URL for this pair.
	 */
	String getPageUrl(int first, int second) {
		String[] pageUrlList = (String[]) pageUrls.get(first);
		return pageUrlList[second];
	}

	/**
	 * Passing null lists the names of the root's children, which become the first-level radio
	 * buttons.
	 */
	private ArrayList getCategoryNames(int[] indexes) {
		ArrayList result = new ArrayList();
		SubCenterCategory category = getCategory(indexes);
		SubCenterCategory categorys[] = category.getChildren();
		for (int i = 0; i < categorys.length; i++) {
			result.add(categorys[i].getName());
		}
		return result;
	}

	/**
	 * The thread is created on first use and then shared, so every load task goes to the same
	 * CommandThread.
	 */
	final void loadCategory(int loadMode, int first, int second, String url, String nextUrl) {
		if (loadThread == null) {
			loadThread = new CommandThread(this);
			loadThread.start();
		}
		CursorLoadTask2 task = new CursorLoadTask2(this, loadMode, first, second, url, nextUrl);
		loadThread.post(task);
	}

	/**
	 * A cursor that arrives after onPageReset is closed here rather than stored, because the reset
	 * has already closed and nulled every slot and nothing would close it later.
	 */
	final void setCursor(int first, int second, Cursor cursor, boolean alternate) {
		Cursor[] mycursors;
		if (alternate) {
			mycursors = (Cursor[]) cursorListsAlt.get(first);
		} else {
			mycursors = (Cursor[]) cursorLists.get(first);
		}
		if (!this.destroyed) {
			mycursors[second] = cursor;
		} else {
			cursor.close();
		}
	}

	void setPageUrl( int first, int second, String url) {
		String[] mypageurls = (String[]) pageUrls.get(first);
		mypageurls[second] = url;
	}

	/**
	 * Walks down the tree one child per index: {1, 2} gives
	 * root.getChildren()[1].getChildren()[2]. Null gives the root, and an index out of range
	 * throws.
	 */
	private SubCenterCategory getCategory(int[] indexes) {
		SubCenterCategory category;

		if (indexes == null) {
			category = rootCategory;
		} else {
			category = rootCategory;
			for (int i = 0; i < indexes.length; i++) {
				category = category.getChildren()[indexes[i]];
			}
		}

		return category;
	}

	/**
	 * Builds each title bar once and caches it in titles. Its tab names and selection are taken
	 * from firstIndex, and both callers pass firstIndex as i.
	 */
	private ScrollChoiceTitle getTitle(int i) {
		ScrollChoiceTitle title;
		if (titles[i] != null) {
			title = titles[i];
		} else {
			LayoutInflater inflater = (LayoutInflater) context6.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			title = (ScrollChoiceTitle) inflater.inflate(ResourceUtils.getLayoutId(context6, "scroll_choice_title"), null);
			titles[i] = title;

			ArrayList names = getCategoryNames(new int[] { firstIndex });

			for (int j = 0; j < names.size(); j++) {
				// Each tab's tag is its position as a string, so the third tab gets "2", which
				// onSelectionChanged parses back.
				titles[i].addTab((String) names.get(j), j + "");
			}
			// The selection is set before the listener is attached, so restoring the saved tab
			// cannot reach onSelectionChanged.
			titles[i].selectIndex(secondIndexes[firstIndex]);
			titles[i].setListener(this);

			title = titles[i];
		}
		return title;
	}

	/**
	 * Used as requestUrl, the key for both the item request and the load task.
	 */
	String getCategoryUrl(int[] position) {
		SubCenterCategory category = getCategory(position);
		String name = category.getName();
		Logger.debug("TAG", "subCenterCategory name:" + name);

		return category.getUrl();
	}

	/**
	 * The tables must exist before loadCurrentData runs at the end, since it indexes them with
	 * firstIndex and secondIndexes.
	 */
	private void initViews() {
		initScreenLayout();
		// names of the first-level categories
		List firstIndexlList = this.getCategoryNames(null);
		// one second-level title bar per first-level category
		titles = new ScrollChoiceTitle[firstIndexlList.size()];
		// selected second-level index per first-level category
		secondIndexes = new int[firstIndexlList.size()];

		if (arguments != null) {
			firstIndex = arguments.getInt(FIRST_INDEX_KEY);
			// The saved array must be at least as long as secondIndexes, or the copy below throws.
			int[] tempIndexes = arguments.getIntArray(SECOND_INDEXES_KEY);
			for (int i = 0; i < secondIndexes.length; i++) {
				secondIndexes[i] = tempIndexes[i];
			}
			savedListState = arguments.getParcelable(RANK_LIST_STATE_KEY);
		} else {
			firstIndex = 0;
			for (int i = 0; i < secondIndexes.length; i++) {
				secondIndexes[i] = 0;
			}
		}
		cursorLists = new Vector();
		cursorListsAlt = new Vector();
		pageUrls = new Vector();
		// One cursor array, one alternate array and one URL array per first-level child, each as
		// long as that child's own child count.
		SubCenterCategory[] categorys = rootCategory.getChildren();
		final int length = categorys.length;

		for (int i = 0; i < length; i++) {
			int categorylength = categorys[i].getChildren().length;
			Cursor[] mycursors = new Cursor[categorylength];
			cursorLists.add(mycursors);
			Cursor[] altCursors = new Cursor[categorylength];
			cursorListsAlt.add(altCursors);
			String[] mypageurls = new String[categorylength];
			pageUrls.add(mypageurls);
		}

		LayoutInflater inflater = (LayoutInflater) context6.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout toolbar = (LinearLayout) inflater.inflate(ResourceUtils.getLayoutId(context6, "bookstore_rank_head1"), null);
		// The first-level radio group and the second-level title bar sit in two containers of one
		// toolbar; the second container is kept because its title bar is swapped on every
		// first-level change.
		LinearLayout firstTitleContainer = (LinearLayout) ResourceUtils.findViewByName(context6, "linearLayout_first", toolbar);
		secondTitleContainer = (LinearLayout) ResourceUtils.findViewByName(context6, "linearLayout_second", toolbar);
		CustomRadioGroup radioGroup = BaseContainerView.createBookTypeGroup(context6, firstIndexlList);
		radioGroup.setCheckedIndex(firstIndex);
		radioGroup.setRadioGroupListener(this);
		firstTitleContainer.addView(radioGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		currentSecondTitle = getTitle(firstIndex);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		secondTitleContainer.addView(currentSecondTitle, params);

		this.listView = new SaveStatListView(context6);
		listView.setDividerHeight(0);
		listView.setSelector(ResourceUtils.getColorId(context6, "translucent"));
		int defaultColor = ThemeHelper.getInstance(context6).getColor(ResourceUtils.getColorId(context6, "mall_listview_background_default"));
		listView.setBackgroundColor(defaultColor);
		int CacheColorHint = this.getResources().getColor(ResourceUtils.getColorId(context6, "book_rank_list_view_cache_color_hint"));
		listView.setCacheColorHint(CacheColorHint);
		listView.setOnScrollListener(scrollListener);
		// The toolbar is added as a list header, so the category bars scroll away together with
		// the books.
		listView.addHeaderView(toolbar);

		// The adapter starts with no cursor; loadCurrentData supplies one.
		this.adapter = new BookListAdapter(context6, this.getColumnCount(), null, false);
		adapter.setMode(BookListAdapter.MODE_POSITION);
		adapter.setClickListener(this);
		listView.setAdapter(adapter);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(listView, params1);

		// The callback is registered before loadCurrentData sends its request.
		SubscribeManager.getInstance().addCallback(dataListener);
		this.loadCurrentData();

	}

	private void initScreenLayout() {
		// Large screens and any size not matched below (such as xlarge) get 3 and 2 columns;
		// normal and small screens get 1 in both orientations.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			phoneColumns = 3;
			tabletColumns = 2;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			phoneColumns = 1;
			tabletColumns = 1;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			phoneColumns = 1;
			tabletColumns = 1;
		} else {
			phoneColumns = 3;
			tabletColumns = 2;
		}
	}

	private int getColumnCount() {
		// Example: a large screen gives 3 columns in landscape and 2 in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return phoneColumns;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return tabletColumns;
		} else {
			return phoneColumns;
		}
	}

	/**
	 * Runs only when a next-page URL is stored and no request is pending; loadTaskId then holds
	 * the new request id until something resets it.
	 */
	final void loadNextPage() {
		if (!TextUtils.isEmpty(nextPageUrl)) {
			if (loadTaskId == -1) {
				adapter.attachList(listView);
				loadTaskId = SubscribeManager.getInstance().loadMore(nextPageUrl, requestUrl);
				Logger.debug("TAG", "mNextPageUrl:" + nextPageUrl);
				nextPageUrl = null;
				Logger.debug("TAG", "mGetMoreTask:" + loadTaskId);
			}
		}
	}

	/**
	 * Chooses between three cases: a stored main cursor is shown directly; otherwise a stored
	 * alternate cursor is shown, with progress if it has no rows; otherwise a background load is
	 * posted and an empty list with progress is shown. In both of the last two cases fresh items
	 * are requested.
	 */
	private void loadCurrentData() {
		firstCursor = getCursor(firstIndex, secondIndexes[firstIndex], false);
		nextPageUrl = getPageUrl(firstIndex, secondIndexes[firstIndex]);
		requestUrl = getCategoryUrl(new int[] { firstIndex, secondIndexes[firstIndex] });
		if (firstCursor == null) {
			cachedCursor = getCursor(firstIndex, secondIndexes[firstIndex], true);
			if (cachedCursor == null) {
				loadCategory( LOAD_DEFAULT, firstIndex, secondIndexes[firstIndex], requestUrl, null);
				adapter.setCursor(null, false, false);
				showProgress();
			} else {
				adapter.setCursor(cachedCursor, false, false);
				if (cachedCursor.getCount() == 0) {
					showProgress();
				}
			}
			loadTaskId = SubscribeManager.getInstance().requestItems(requestUrl);
			Logger.debug("TAG", "mGetItemTask:" + loadTaskId);
		} else {
			// The third argument to setCursor is true only when a next-page URL is stored for this
			// pair.
			if (TextUtils.isEmpty(nextPageUrl)) {
				adapter.setCursor(firstCursor, false, false);
			} else {
				adapter.setCursor(firstCursor, false, true);
			}
		}
	}

	/**
	 * destroyed is set first so that load tasks still running deliver into setCursor's close
	 * branch rather than into the slots being cleared below.
	 */
	@Override
	public void onPageReset() {
		Logger.info("BookRankView7", "clearRes");
		super.onPageReset();
		destroyed = true;
		loadTaskId = -1;

		// dataListener is unregistered before the cursors are closed.
		SubscribeManager.getInstance().removeCallback(dataListener);
		dataListener = null;
		final int size1 = cursorLists.size();
		for (int i = 0; i < size1; ++i) {
			Cursor[] cursors = (Cursor[]) cursorLists.get(i);
			for (int j = 0; j < cursors.length; ++j) {
				if (cursors[j] != null) {
					cursors[j].close();
					cursors[j] = null;
				}
			}
		}

		final int size2 = cursorListsAlt.size();
		for (int i = 0; i < size2; ++i) {
			Cursor[] cursors = (Cursor[]) cursorListsAlt.get(i);
			for (int j = 0; j < cursors.length; ++j) {
				if (cursors[j] != null) {
					cursors[j].close();
					cursors[j] = null;
				}
			}
		}

		if (null != adapter) {
			this.adapter.setClickListener(null);
			this.adapter = null;
		}
		if (null != loadThread) {
			loadThread.shutdown();
			loadThread = null;
		}
		if (null != handler) {
			// A null token removes every pending callback and message on the handler.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (null != listView) {
			listView.setOnScrollListener(null);
			listView = null;
		}
		scrollListener = null;
		secondTitleContainer = null;
		currentSecondTitle = null;
		if (this.titles != null) {
			for (ScrollChoiceTitle scrollChoiceTitle : this.titles) {
				if (scrollChoiceTitle != null) {
					scrollChoiceTitle.setListener(null);
				}
			}
			this.titles = null;
		}
		radioGroup = null;
		super.onDetachedFromWindow();
		context6 = null;
	}

	/**
	 * The old title bar is removed before firstIndex changes, and the cached bar for the new index
	 * is added. Resetting loadTaskId keeps a load-more still pending for the old category from
	 * blocking loadNextPage.
	 */
	@Override
	public void onCheckedChanged(int index) {
		Logger.debug("TAG", "first index:" + index);
		savedListState = null;
		loadTaskId = -1;
		hideProgress();

		secondTitleContainer.removeView(currentSecondTitle);
		this.firstIndex = index;
		currentSecondTitle = getTitle(this.firstIndex);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		secondTitleContainer.addView(currentSecondTitle, params);

		loadCurrentData();

	}

	@Override
	public void onSelectionChanged(String oldTag, String newTag) {
		// Drops the one selection event that follows a configuration change, so the list is not
		// reloaded for it.
		if (skipSecondIndexCallback) {
			skipSecondIndexCallback = false;
			return;
		}
		Logger.debug("TAG", "second index:" + newTag);
		savedListState = null;
		loadTaskId = -1;
		hideProgress();

		// newTag is the tab tag set in getTitle, which is the position written as a decimal string.
		secondIndexes[firstIndex] = Integer.parseInt(newTag);
		loadCurrentData();
	}

	@Override
	public boolean handleConfigurationChange(Configuration newConfig) {
		Logger.debug("TAG", "onConfigurationChanged:");
		// Only the column count is updated here; the selection event the flag swallows never
		// reloads the list.
		skipSecondIndexCallback = true;
		if (adapter != null) {
			adapter.setColumnCount(getColumnCount());
		}

		return super.handleConfigurationChange(newConfig);
	}

	/**
	 * Reads listView, so it can only run before onPageReset nulls it.
	 */
	@Override
	public Bundle saveState() {
		Bundle saveInstanceState = new Bundle();
		saveInstanceState.putInt(FIRST_INDEX_KEY, firstIndex);
		saveInstanceState.putIntArray(SECOND_INDEXES_KEY, secondIndexes);
		saveInstanceState.putParcelable(RANK_LIST_STATE_KEY, listView.onSaveInstanceState());
		return saveInstanceState;
	}

	@Override
	public void onClick(View v) {
		// Book cells open the book's detail page; the Subscribe is carried in the cell's
		// EntryViewHolder payload.
		if (v instanceof BookItemCell) {
			EntryViewHolder holder = (EntryViewHolder) ((BookItemCell) v).getTag();
			Subscribe item = (Subscribe) holder.payload;
			Navigation.openSubscribeDetails(this.context6, item, false);
		} else if (v instanceof BookTopicCell) {
			LayoutInflater inflater = (LayoutInflater) context6.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A topic cell inflates a more-view, binds it to the topic and adds it on top of this
			// view.
			BookRecommendMoreViewHd more = (BookRecommendMoreViewHd) inflater.inflate(ResourceUtils.getLayoutId(context6, "bookstore_hd_recommend_more"), null, false);

			EntryViewHolder holder = (EntryViewHolder) v.getTag();
			Subscribe topic = (Subscribe) holder.payload;
			more.bind(viewPager, null, topic);
			this.addView(more);
		} else if (v instanceof TextView) { //load next page
			loadNextPage();
		}
	}

}
