/*
 * Shows a ranked book list in a view pager page with a two-level category chooser: a radio group
 * picks a first-level child of the root category, and a scrolling tab title picks one of that
 * child's own children. The selected index pair keys per-category Cursor tables. refreshData shows
 * a stored cursor, falls back to a preload table, and otherwise queues a load task on a lazily
 * started CommandThread2 and asks SubscribeManager for the category items. Both selection
 * callbacks reset list state and call refreshData. onPageReset sets the released flag, closes
 * every stored cursor and drops its listeners, so setCursor closes any cursor delivered
 * afterwards.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.netease.pris.mall.widget.OnTitleChangeListener;
import com.netease.pris.mall.widget.ScrollChoiceTitle;
import com.netease.pris.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BookRankView7 extends ViewpagerBaseView implements View.OnClickListener, RadioGroupListener,
        OnTitleChangeListener {

	private static final int LAYOUT_MODE_0 = 0;

	private static final int LAYOUT_MODE_1 = 1;

	private static final int LAYOUT_MODE_2 = 2;

	private static final String KEY_FIRST_INDEX = "first_index";

	private static final String KEY_SECOND_INDEXES = "second_indexs";

	private static final String KEY_LIST_STATE = "rank_list_state";

	int itemTaskId = -1;

	/**
	 * Index of the selected child of rootCategory; it picks the radio button, the title and the
	 * row of every per-category table.
	 */
	int firstIndex;

	/**
	 * Selected second-level index for each first-level category, so switching away and back
	 * restores the earlier tab. It is sized to the root's child count.
	 */
	int[] secondIndexes;

	BasePage viewPagerCallback;

	/**
	 * One Cursor[] per first-level category, indexed by second-level index; refreshData shows the
	 * cursor found here directly.
	 */
	Vector primaryCursors;

	/**
	 * Same shape as primaryCursors; read when getCursor's preload flag is true and used as the
	 * fallback when no primary cursor is stored.
	 */
	Vector secondaryCursors;

	Vector labelsByCategory;

	Cursor cachedCursor;

	Cursor cachedCursorA;

	Cursor cachedCursorB;

	Parcelable listState;

	int unusedCountA;

	int unusedCountB;

	/**
	 * Once true, setCursor closes incoming cursors instead of storing them, because the tables
	 * have already been emptied.
	 */
	boolean released = false;

	String currentLabel;

	Cursor currentCursor;

	int landscapeColumns;

	int portraitColumns;

	CommandThread2 loadThread;
	LinearLayout footerLayout;

	SubCenterCategory rootCategory;

	LinearLayout secondContainer;

	ScrollChoiceTitle currentTitle;

	/**
	 * Lazily inflated title per first-level index; null slots are built on first use by getTitle.
	 */
	ScrollChoiceTitle[] titles;

	int pendingCount;

	PrisCallback dataListener = new BookRankSubsListener(this);

	String categoryName;

	AbsListView.OnScrollListener scrollListener = new BookRankScrollListener(this);

	RadioGroup radioGroup;

	Handler handler = new CursorHandler(this);

	com.netease.pris.mall.view.adapter.TopicListAdapter adapter;

	Context context;

	/**
	 * Construction restores saved state and then builds the whole view tree and starts the first
	 * data request.
	 */
	public BookRankView7(Context context, BasePage activity, SubCenterCategory category, Bundle savedInstanceState) {
		super(context);
		this.context = context;

		viewPagerCallback = activity;
		rootCategory = category;

		restoreState(savedInstanceState);
		ensureProgressBar();
	}

	/**
	 * Returns the stored cursor for a category pair, or null if none has been set yet; indexes
	 * must be inside the ranges built in ensureProgressBar.
	 */
	private Cursor getCursor(int firstIndex2, int secondIndex2, boolean preload) {
		Cursor[] cursorArray = null;
		if (preload) {
			cursorArray = (Cursor[]) this.secondaryCursors.get(firstIndex2);
		} else {
			cursorArray = (Cursor[]) this.primaryCursors.get(firstIndex2);
		}

		return cursorArray[secondIndex2];
	}

	private String getLabel(int firstIndex, int secondIndex) {
		String[] labels = (String[]) this.labelsByCategory.get(firstIndex);
		return labels[secondIndex];
	}

	/**
	 * Collects the display names of the children of the category reached by the index path; null
	 * yields the root's children.
	 */
	private ArrayList getCategoryNames(int[] categoryIndex) {
		ArrayList names = new ArrayList();
		SubCenterCategory subCenterCategory = this.getCategory(categoryIndex);
		SubCenterCategory[] children = subCenterCategory.getChildren();
		for (int i = 0; i < children.length; i++) {
			names.add(children[i].getName());
		}
		return names;
	}

	/**
	 * Starts the worker thread on the first request. A later request after onPageReset, which
	 * nulls the thread, would start a new one.
	 */
	final void requestPage(int type, int firstIndex, int secondIndex, String name, String labelKey) {
		if (loadThread == null) {
			loadThread = new CommandThread2(this);
			this.loadThread.start();
		}
		CursorLoadTask task = new CursorLoadTask(this, type, firstIndex, secondIndex, name, labelKey);
		loadThread.add(task);
	}

	/**
	 * Stores a loaded cursor in the primary or secondary table. After release the cursor is closed
	 * here so it cannot leak.
	 */
	final void setCursor(int firstIndex, int secondIndex, Cursor cursor, boolean secondary) {
		Cursor[] cursors = null;
		if (secondary) {
			cursors = (Cursor[]) this.secondaryCursors.get(firstIndex);
		} else {
			cursors = (Cursor[]) this.primaryCursors.get(firstIndex);
		}
		if (!released) {
			cursors[secondIndex] = cursor;
		} else {
			cursor.close();
		}
	}

	private void setLabel(int firstIndex, int secondIndex, String label) {
		String[] labelAry = (String[]) this.labelsByCategory.get(firstIndex);
		labelAry[secondIndex] = label;
	}

	/**
	 * Walks the index path from the root, for example {1, 2} gives
	 * root.getChildren()[1].getChildren()[2]; a null or empty path returns the root itself.
	 */
	private SubCenterCategory getCategory(int[] categoryIndex) {
		SubCenterCategory subCenterCategory = rootCategory;
		if (categoryIndex != null) {
			for (int i = 0; i < categoryIndex.length; i++) {
				subCenterCategory = subCenterCategory.getChildren()[categoryIndex[i]];
			}
		}
		return subCenterCategory;
	}

	private ScrollChoiceTitle getTitle(int index) {
		if (this.titles[index] != null) {
			return titles[index];
		}
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titles[index] = (ScrollChoiceTitle) inflater.inflate(
				ResourceUtils.getLayoutId(context, "scroll_choice_title"), null);
		// tabs and selection are taken from the current first index
		ArrayList titleNames = getCategoryNames(new int[] { firstIndex });
		for (int i = 0; i < titleNames.size(); i++) {
			titles[index].addTab((String) titleNames.get(i), "" + i);
		}
		// The tab selection comes from the remembered second index, so a rebuilt title shows the
		// earlier choice.
		titles[index].selectIndex(secondIndexes[firstIndex]);
		titles[index].setListener(this);
		return titles[index];
	}

	/**
	 * Logs the category's name but returns its URL, which refreshData passes as the request key.
	 */
	private String getCategoryName(int[] index) {
		SubCenterCategory subCenterCategory = this.getCategory(index);

		Logger.debug("TAG", "subCenterCategory name:" + subCenterCategory.getName());
		return subCenterCategory.getUrl();

	}

	/**
	 * Builds all state and views in order: column counts, the arrays sized from the root's
	 * children, the cursor and label tables, header, footer, list and adapter. It then registers
	 * the data callback and loads the first page.
	 */
	private void ensureProgressBar() {
		initColumns();
		final List titleNames = getCategoryNames(null);
		titles = new ScrollChoiceTitle[titleNames.size()];
		secondIndexes = new int[titleNames.size()];
		// Restores the first index, each second index and the list scroll state from the keys
		// written by saveState; otherwise every index starts at 0.
		if (arguments != null) {
			firstIndex = arguments.getInt(KEY_FIRST_INDEX);
			int[] temp = arguments.getIntArray(KEY_SECOND_INDEXES);
			for (int i = 0; i < secondIndexes.length; i++) {
				secondIndexes[i] = temp[i];
			}
			listState = arguments.getParcelable(KEY_LIST_STATE);
		} else {
			this.firstIndex = 0;
			for (int i = 0; i < secondIndexes.length; i++) {
				secondIndexes[i] = 0;
			}
		}
		primaryCursors = new Vector();
		secondaryCursors = new Vector();
		labelsByCategory = new Vector();
		// Each first-level category gets arrays as long as its own child count, so the second
		// index stays in range for that row.
		SubCenterCategory[] categories = rootCategory.getChildren();
		for (int i = 0; i < categories.length; i++) {
			int secondSize = categories[i].getChildren().length;
			Cursor[] ca = new Cursor[secondSize];
			primaryCursors.add(ca);
			ca = new Cursor[secondSize];
			secondaryCursors.add(ca);
			String[] labelCa = new String[secondSize];
			labelsByCategory.add(labelCa);
		}
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout head = (LinearLayout) inflater.inflate(
				ResourceUtils.getLayoutId(context, "bookstore_rank_head1"), null);
		LinearLayout group = (LinearLayout) ResourceUtils.findViewByName(context, "linearLayout_first", head);
		secondContainer = (LinearLayout) ResourceUtils.findViewByName(context, "linearLayout_second", head);

		// The first-level chooser lists the root's children and starts checked at the restored
		// first index.
		CustomRadioGroup radioGroup = BaseContainerView.createBookTypeGroup(context, titleNames);
		radioGroup.setCheckedIndex(firstIndex);
		radioGroup.setRadioGroupListener(this);
		group.addView(radioGroup, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		currentTitle = getTitle(firstIndex);
		secondContainer
				.addView(currentTitle, new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		// The loading footer is prepared here but not attached; the selection callbacks remove it
		// from the list.
		footerLayout = (LinearLayout) inflater.inflate(
				ResourceUtils.getLayoutId(context, "foot_loading"), null);
		LinearLayout pg = (LinearLayout) ResourceUtils.findViewByName(context, "foot_linear_progress", footerLayout);
		pg.setVisibility(View.VISIBLE);
		TextView textView = (TextView) ResourceUtils.findViewByName(context, "foot_text", footerLayout);
		textView.setText("加载更多");

		listView = new SaveStatListView(context);
		listView.setDividerHeight(0);
		int color2 = ThemeHelper.getInstance(context).getColor(
				ResourceUtils.getColorId(context, "mall_listview_background_default"));
		listView.setBackgroundColor(color2);
		int id_cacheColorHint = ResourceUtils.getColorId(context, "book_rank_list_view_cache_color_hint");
		int cacheColor = this.getResources().getColor(id_cacheColorHint);
		listView.setCacheColorHint(cacheColor);

		listView.setFooterDividersEnabled(false);
		listView.setOnScrollListener(scrollListener);
		listView.addHeaderView(head);
		// The adapter starts with no cursor; refreshData supplies one.
		adapter = new com.netease.pris.mall.view.adapter.TopicListAdapter(context, getColumnCount(), null);
		adapter.setClickListener(this);
		listView.setAdapter(adapter);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		addView(listView, param);
		// The callback is registered before refreshData so the answer to its item request can be
		// received.
		SubscribeManager.getInstance().addCallback(dataListener);
		refreshData();

	}

	/**
	 * Chooses grid columns from the screen size class: large gives 3 in landscape and 2 in
	 * portrait, normal and small give 1 and 1, and any other size class gives 4 and 3.
	 */
	private void initColumns() {

		int screenSize = this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			landscapeColumns = 3;
			portraitColumns = 2;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			landscapeColumns = 1;
			portraitColumns = 1;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			landscapeColumns = 1;
			portraitColumns = 1;
		} else {
			landscapeColumns = 4;
			portraitColumns = 3;
		}

	}

	/**
	 * Orientations other than portrait use the landscape count.
	 */
	private int getColumnCount() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return landscapeColumns;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return portraitColumns;
		} else {
			return landscapeColumns;
		}

	}

	/**
	 * Resolves the cursor, label and request key for the current pair before deciding what the
	 * adapter shows.
	 */
	private void refreshData() {
		currentCursor = getCursor(firstIndex, secondIndexes[firstIndex], false);
		currentLabel = getLabel(firstIndex, secondIndexes[firstIndex]);
		categoryName = getCategoryName(new int[] { firstIndex, secondIndexes[firstIndex] });

		// Without a primary cursor the item request is always sent, whether or not a preload
		// cursor exists. The returned task id is kept in itemTaskId.
		if (currentCursor == null) {
			cachedCursor = getCursor(firstIndex, secondIndexes[firstIndex], true);
			if (cachedCursor == null) {
				requestPage(0, firstIndex, secondIndexes[firstIndex], categoryName, null);
				adapter.setCursor(null, false);
				showProgress();

			} else {
				adapter.setCursor(cachedCursor, false);
				// An empty preload cursor still counts as loading, so the spinner stays up.
				if (cachedCursor.getCount() == 0) {
					showProgress();
				}
			}

			this.itemTaskId = SubscribeManager.getInstance().requestCategoryItems(categoryName);

			Logger.debug("TAG", "mGetItemTask:" + (itemTaskId));
		} else {
			adapter.setCursor(currentCursor, false);
		}

	}

	/**
	 * Tears the page down. released is set before the tables are emptied, so any cursor arriving
	 * later through setCursor is closed rather than stored.
	 */
	@Override
	public void onPageReset() {
		Log.v("BookRankView7", "clearRes");
		super.onPageReset();
		this.released = true;
		itemTaskId = -1;
		SubscribeManager.getInstance().removeCallback(dataListener);
		dataListener = null;

		// Closes and clears every slot in both tables; empty slots are skipped.
		final int primaryCount = primaryCursors.size();
		for (int i = 0; i < primaryCount; i++) {
			Cursor[] cursors = (Cursor[]) primaryCursors.get(i);
			final int length = cursors.length;
			for (int j = 0; j < length; j++) {
				if (cursors[j] != null) {
					cursors[j].close();
					cursors[j] = null;
				}
			}
		}

		final int secondaryCount = secondaryCursors.size();
		for (int i = 0; i < secondaryCount; i++) {
			Cursor[] cursors = (Cursor[]) secondaryCursors.get(i);
			final int length = cursors.length;
			for (int j = 0; j < length; j++) {
				if (cursors[j] != null) {
					cursors[j].close();
					cursors[j] = null;
				}
			}
		}

		if (adapter != null) {
			adapter.setClickListener(null);
			adapter = null;
		}

		// The worker is stopped and queued handler messages are dropped so no load result reaches
		// the view after release.
		if (loadThread != null) {
			loadThread.quit();
			loadThread = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (listView != null) {
			listView.setOnScrollListener(null);
			listView = null;
		}
		scrollListener = null;
		secondContainer = null;
		currentTitle = null;
		if (titles != null) {
			for (ScrollChoiceTitle title : titles) {
				if (title != null) {
					title.setListener(null);
				}
			}
			titles = null;
		}
		footerLayout = null;

		radioGroup = null;

		// The detach hook is run by hand before context is cleared, because later code paths
		// dereference context.
		super.onDetachedFromWindow();
		context = null;
	}

	/**
	 * Switching first-level category resets scroll state, spinner and footer, then swaps in that
	 * category's title before reloading.
	 */
	@Override
	public void onCheckedChanged(int firstIndex) {
		Logger.debug("TAG", "first index:" + firstIndex);
		listState = null;
		itemTaskId = -1;
		hideProgress();
		listView.removeFooterView(footerLayout);
		listView.setFooterDividersEnabled(false);
		// Only one title is shown at a time; the old one is kept in titles for reuse.
		secondContainer.removeView(currentTitle);
		this.firstIndex = firstIndex;
		currentTitle = getTitle(this.firstIndex);
		secondContainer
				.addView(currentTitle, new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		refreshData();

	}

	/**
	 * The tag is the tab's position set in getTitle, so tab "2" sets the current category's second
	 * index to 2.
	 */
	@Override
	public void onSelectionChanged(String lable, String tag) {
		Logger.debug("TAG", "second index:" + tag);

		listState = null;
		itemTaskId = -1;
		hideProgress();
		listView.removeFooterView(footerLayout);
		listView.setFooterDividersEnabled(false);
		secondIndexes[firstIndex] = Integer.parseInt(tag);
		refreshData();
	}

	/**
	 * Writes the keys that ensureProgressBar reads back when arguments is non-null.
	 */
	@Override
	public Bundle saveState() {
		Bundle savedInstanceState = new Bundle();
		savedInstanceState.putInt(KEY_FIRST_INDEX, firstIndex);
		savedInstanceState.putIntArray(KEY_SECOND_INDEXES, secondIndexes);
		savedInstanceState.putParcelable(KEY_LIST_STATE, listView.onSaveInstanceState());
		return savedInstanceState;
	}

	@Override
	public void onClick(View view) {
		// Book cells open the subscription's detail screen using the Subscribe held in the view
		// tag.
		if (view instanceof BookItemCell) {
			EntryViewHolder holder = (EntryViewHolder) view.getTag();
			Subscribe subscribe = (Subscribe) holder.payload;
			Navigation.openSubscribeDetails(context, subscribe, false);
		} else if (view instanceof BookTopicCell) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			BookRecommendMoreView view2 = (BookRecommendMoreView) inflater.inflate(
					ResourceUtils.getLayoutId(context, "bookstore_recommend_more"), null, false);
			EntryViewHolder holder = (EntryViewHolder) view.getTag();
			view2.setData(viewPagerCallback, null, (Subscribe) holder.payload);
			addView(view2);
		}

	}

}
