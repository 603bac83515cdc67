/*
 * Shows a page for searching custom feed sources and subscribing to the results, hosted in a
 * pager. show() builds one radio tab per source entry and searches the text typed in the edit box.
 * showWithSource() instead hides that search header and loads one fixed source list. Both kinds of
 * request go through the SubscribeManager singleton, and their replies come back through
 * dataListener. Replies reach onSearchResult and setSearchResults, which fill searchResults and
 * the InfoCustomSearchAdapter. Sources that need an account are checked against WeiboAccountStore,
 * and without an enabled account the input is replaced by a hint leading to a bind view.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.note.core.RequestInfo;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.transaction.RequestManager;
import com.netease.framework.InfoCustomView;
import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.adapter.InfoCustomSearchAdapter;
import com.netease.pris.hd.adapter.SubscribeCallback;
import com.netease.pris.hd.adapter.SubscribeClickListener;
import com.netease.pris.mall.view.BookTopicList;
import com.netease.pris.mall.view.InfoCategorysViewHd;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.ResourceUtils;
import com.netease.pris.util.StringUtils;

import java.util.HashSet;
import java.util.LinkedList;

public class InfoCustomSelfSearchView extends ViewpagerBaseView implements
		SubscribeCallback, SubscribeClickListener {

	/**
	 * Source entries passed to buildTabs; each tab's tag is its index into this list, which
	 * updateSelectedType uses to find the entry.
	 */
	private LinkedList searchTypes;
	/**
	 * Entry whose list showWithSource loads; its customization type is also passed with the load
	 * request.
	 */
	private AtomEntry currentSearchSource;
	/**
	 * Index of the checked tab; show() sets it from its caller before buildTabs, and
	 * updateSelectedType re-reads it from the selected row's tag.
	 */
	int selectedIndex = 0;
	private int loadIndex = 0;

	/**
	 * Task id returned by loadSourceList in showWithSource; stays -1 until such a load is started.
	 */
	int addSourceTaskId = -1;

	/**
	 * Together with tagFilter: when both are null or empty, the adapter is told not to pad its
	 * last page.
	 */
	protected String keyword = null;
	protected String tagFilter = null;
	
	/**
	 * Entries bound to the adapter; a first page replaces this reference, a "more" page appends to
	 * it.
	 */
	public LinkedList searchResults = new LinkedList();

	InfoCustomSearchAdapter searchAdapter;

	public static final boolean DEBUG = true;
	public static final String TAG = InfoCustomSelfSearchView.class
			.getSimpleName();// 标签，调试信息

	private View rootView;
	SaveStatListView resultListView;

	private LinearLayout tabLayout;

	LinearLayout selectedTypeLayout;
	private FrameLayout headerContainer;
	private LinearLayout relateInputLayout;

	/**
	 * Task ids returned by addSubscribe; created by show or showWithSource and cleared and nulled
	 * by onPageReset.
	 */
	LinkedList addedSubscribeIds;

	/**
	 * Uids of entries whose add button was clicked in this page.
	 */
	HashSet subscribedSet = new HashSet();

	private TextView searchButton;
	private ImageView searchDeleteButton;
	EditText searchEdit;
	private LayoutInflater inflater;
	private TextView unbindText;
	private LinearLayout searchLayout;
	private TextView searchContentText;
	LinearLayout noContentLayout;
	RelativeLayout loadingLayout;
	LinearLayout invalidQqLayout;
	private View divider;
	InfoCustomView customView;

	private String searchText = "";

	/**
	 * Search hrefs for each source type, filled in buildTabs; a type missing from the entry list
	 * keeps the empty string.
	 */
	String sinaSource = "";
	String netEaseSource = "";
	String qqSource = "";
	String rssSource = "";

	private String titleText = "";

	/**
	 * Horizontal padding of the header container, recomputed on each draw.
	 */
	int padding = 20;

	private View.OnClickListener clickListener = new SearchViewClickListener(
			this);
	View.OnClickListener itemClickListener = new SearchRatioClickListener(this);

	/**
	 * Id of the latest searchSource request.
	 */
	int searchTaskId = -1;

	/**
	 * Receives SubscribeManager replies; registered in show or showWithSource and removed in
	 * onPageReset.
	 */
	PrisCallback dataListener = new SearchRequestCallback(this);

	AbsListView.OnScrollListener scrollListener = new SearchScrollListener(
			this);

	public InfoCustomSelfSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflater used later by buildTabs, showBindView and showWithSource.
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public InfoCustomSelfSearchView(Context context) {
		this(context, null);
	}

	/**
	 * Sets the hint text only for the two microblog types, then switches to the unbind state;
	 * other types leave the view as it is. A stored but disabled account gets the
	 * authorization-failed text, and no stored account gets the bind prompt.
	 */
	private void showUnbindHint(FeedType code) {
		Log.e(TAG, "onNoBindWeibo: " + code);
		if (code.equals(FeedType.NetEaseMblog)) {
			if (isAuthFailed(code)) {
				unbindText.setText(R.string.weibo_authorization_fail);
			} else
				unbindText.setText(R.string.bind_netease_search);

			showUnbind();
		} else if (code.equals(FeedType.SinaMblog)) {
			if (isAuthFailed(code)) {
				unbindText.setText(R.string.weibo_authorization_fail);
			} else
				unbindText.setText(R.string.bind_sina_search);

			showUnbind();
		}

	}

	/**
	 * findViewWithTag matches tags with equals, so this finds the row's waiting indicator only as
	 * AdapterItemInfo compares on the key uid + "wait". A row that is not currently laid out is
	 * not found, and then nothing changes. A show request is skipped when the view is already
	 * shown.
	 */
	void setWaitViewVisible(String key, boolean blnVisible) {
		AdapterItemInfo tag = new AdapterItemInfo();
		tag.key = key + "wait";
		View v = resultListView.findViewWithTag(tag);
		if (v != null) {
			if (blnVisible && !v.isShown()) {
				v.setVisibility(View.VISIBLE);
			} else if (!blnVisible) {
				v.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Inflates the search header, wires its buttons, then adds one radio row per entry and records
	 * each entry's search href by type. When selectedIndex matches no row, no row is checked and
	 * updateSelectedType is not called. A null list still inflates and wires the header, but adds
	 * no tabs.
	 */
	private void buildTabs(LinkedList list) {

		rootView = inflater.inflate(R.layout.info_custom_self_layout, null);

		tabLayout = (LinearLayout) rootView.findViewById(R.id.custom_tab);
		searchEdit = (EditText) rootView.findViewById(R.id.custom_edit_search);
		unbindText = (TextView) rootView.findViewById(R.id.unbind_text);
		searchDeleteButton = (ImageView) rootView
				.findViewById(R.id.custom_search_delete);
		searchDeleteButton.setOnClickListener(clickListener);
		relateInputLayout = (LinearLayout) rootView
				.findViewById(R.id.custom_relate_input);
		searchButton = (TextView) rootView.findViewById(R.id.btn_custom_search);

		searchButton.setOnClickListener(clickListener);
		searchLayout = (LinearLayout) rootView.findViewById(R.id.search_layout);

		if (list != null) {
			searchTypes = list;

			// Dimension used as the top and bottom padding of each tab row.
			int padding = (int) context
					.getResources()
					.getDimension(
							R.dimen.append_feeds_contentc_custom_tab_search_text_padding);
			if (list != null) {
				Log.v(TAG, "list.size = " + list.size());
				for (int i = 0; i < list.size(); i++) {
					AtomEntry entry = (AtomEntry) list.get(i);

					// A later entry of the same type overwrites the href stored by an earlier one.
					switch (entry.getCustomizationType()) {
					case NetEaseMblog:
						netEaseSource = entry.getCustomizationSearchHref();
						break;
					case SinaMblog:
						sinaSource = entry.getCustomizationSearchHref();

						break;
					case QQZone:
						qqSource = entry.getCustomizationSearchHref();

						break;
					case RSS:
						rssSource = entry.getCustomizationSearchHref();

						break;

					default:
						break;
					}

					LinearLayout itemLayout = (LinearLayout) inflater
							.inflate(
									R.layout.info_custom_item_search_item_layout,
									null);

					itemLayout
							.setPadding(0, padding, 20, padding);
					TextView itemText = (TextView) itemLayout
							.findViewById(R.id.search_type_name);
					RadioButton button = (RadioButton) itemLayout
							.findViewById(R.id.ratio_button);
					itemText.setText(entry.getTitle());
					// The row index is kept as the tag so the click listener and
					// updateSelectedType can map the row back to its entry.
					itemLayout.setTag(i);
					itemLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));

					tabLayout.addView(itemLayout);
					itemLayout.setGravity(Gravity.CENTER_VERTICAL);
					if (i == selectedIndex) {
						button.setChecked(true);
						selectedTypeLayout = itemLayout;
					} else {
						button.setChecked(false);
					}
					itemLayout.setOnClickListener(itemClickListener);

				}
			}
			// Re-reads the index from the checked row so selectedIndex and that row agree before
			// the type-specific setup runs.
			if (selectedTypeLayout != null) {
				selectedIndex = (Integer) selectedTypeLayout.getTag();

				updateSelectedType();
			}
		}

	}

	/**
	 * Maps the feed type to the code the bind view expects; any other type returns without showing
	 * anything. The reader type with YOUDAO_READER_TYPE_CODE gets no bind view. For the other
	 * codes a full-size bind view is laid over this page.
	 */
	void showBindView(FeedType code) {
		Log.v(TAG, "BindWeibo");

		RequestManager.getInstance().getUserAccountOrDefault();
		int bindType;
		switch (code) {
		case NetEaseMblog:
			bindType = 1;
			break;
		case SinaMblog:
			bindType = 3;

			break;
		case GoogleReader:
			bindType = WeiboAccount.GOOGLE_READER_TYPE_CODE;

			break;
		case YoudaoReader:
			bindType = WeiboAccount.YOUDAO_READER_TYPE_CODE;

			break;

		default:
			return;
		}
		if (bindType != WeiboAccount.YOUDAO_READER_TYPE_CODE) {

			InfoCustomBindView bindView = (InfoCustomBindView) inflater
					.inflate(R.layout.info_custom_bind_layout, null);

			bindView.bind(bindType, pagerData);

			bindView.setListener(new SearchResultListener(this));

			addView(bindView, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		}
	}

	/**
	 * Same lookup as setWaitViewVisible but with the bare key, so it toggles the row's own tagged
	 * view instead of its waiting indicator.
	 */
	final void setTagViewVisible(String key, boolean blnVisible) {
		AdapterItemInfo tag = new AdapterItemInfo();
		tag.key = key;
		View v = resultListView.findViewWithTag(tag);
		if (v != null) {
			if (blnVisible && !v.isShown()) {
				v.setVisibility(View.VISIBLE);
			} else if (!blnVisible) {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only for the four account-backed types, and only when a stored account exists and is
	 * enabled; every other type reports false. isAuthFailed below differs only in requiring the
	 * stored account to be disabled.
	 */
	private boolean isAccountBound(FeedType code) {
		boolean isBound = false;
		switch (code) {
		case NetEaseMblog:
		case SinaMblog:
		case GoogleReader:
		case YoudaoReader:
			RequestInfo requestInfo = WeiboAccountStore
					.loadCurrentAccount(WeiboAccountStore
							.getWeiboTypeCode(code));
			if (requestInfo != null && requestInfo.isEnabled()) {
				isBound = true;

			}
			break;

		default:
			break;
		}

		return isBound;
	}

	private boolean isAuthFailed(FeedType code) {
		boolean isFailed = false;
		switch (code) {
		case NetEaseMblog:
		case SinaMblog:
		case GoogleReader:
		case YoudaoReader:
			RequestInfo requestInfo = WeiboAccountStore
					.loadCurrentAccount(WeiboAccountStore
							.getWeiboTypeCode(code));
			if (requestInfo != null && !requestInfo.isEnabled()) {
				isFailed = true;

			}
			break;

		default:
			break;
		}

		return isFailed;
	}

	/**
	 * Does nothing unless context, customView and pagerData are all set, so callers assign the
	 * last two first. The title bar is set as the host header and pushed onto pagerData's view
	 * stack, which onBackPressed pops.
	 */
	private void initTitle() {

		if (context != null && customView != null && pagerData != null) {

			LayoutInflater localLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View titleBar = localLayoutInflater.inflate(ResourceUtils
					.getLayoutId(context, "bookstore_hd_title"), null);

			ResourceUtils.findViewByName(context, "left", titleBar)
					.setOnClickListener(new SearchButtonClickListener(this));

			((TextView) ResourceUtils.findViewByName(context, "textView1",
					titleBar))
					.setText(ResourceUtils.getStringId(context,
							"mall_left_title_for_infostore_text"));

			((TextView) ResourceUtils.findViewByName(context, "textView2",
					titleBar)).setText(titleText);
			ResourceUtils.findViewByName(context, "button2", titleBar)
					.setVisibility(View.INVISIBLE);
			ResourceUtils.findViewByName(context, "view2", titleBar)
					.setVisibility(View.INVISIBLE);

			pagerData.getHost().setHeaderView(titleBar);

			pagerData.pushView(titleBar);
		}
	}

	/**
	 * selectedTypeLayout must be non-null here. The entry's type is stored as searchEdit's tag
	 * because doSearch reads the source from that tag. Account types search only when bound, and
	 * otherwise show the unbind hint. The digits-only type validates its text first, while the
	 * feed-address type searches any non-empty text.
	 */
	final void updateSelectedType() {
		selectedIndex = (Integer) selectedTypeLayout.getTag();
		if (searchTypes != null) {

			AtomEntry entry = (AtomEntry) searchTypes.get(selectedIndex);

			FeedType type = entry.getCustomizationType();
			switch (type) {

			case NetEaseMblog:
				searchEdit.setTag(entry.getCustomizationType());
				if (isAccountBound(type)) {
					relateInputLayout
							.setBackgroundResource(R.drawable.info_custom_weibo_search_bg);
					unbindText.setVisibility(View.GONE);

					searchEdit.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.VISIBLE);

					if (searchEdit.getText().length() != 0) {

						doSearch();
					}
					searchEdit.setHint(R.string.weibo_nichen);
				} else {
					showUnbindHint(type);
					unbindText.setOnClickListener(new SearchTabClickListener(
							this, type));

				}
				break;

			case SinaMblog:
				searchEdit.setTag(entry.getCustomizationType());

				if (isAccountBound(type)) {
					relateInputLayout
							.setBackgroundResource(R.drawable.info_custom_weibo_search_bg);

					searchEdit.setVisibility(View.VISIBLE);
					unbindText.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);

					if (searchEdit.getText().length() != 0) {

						doSearch();
					}
					searchEdit.setHint(R.string.weibo_nichen);

				} else {
					showUnbindHint(type);
					unbindText.setOnClickListener(new SearchTypeClickListener(
							this, type));
				}
				break;
			case QQZone:
				unbindText.setVisibility(View.GONE);

				searchEdit.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);

				{
					searchEdit.setTag(entry.getCustomizationType());
					String queryId = searchEdit.getText().toString();
					relateInputLayout
							.setBackgroundResource(R.drawable.info_custom_weibo_search_bg);

					// Example: "12345" passes the digit check and searches, while "12a" stops at
					// 'a' and shows the invalid-input layout instead of results.
					if (queryId.length() != 0) {
						boolean isAllNum = true;
						for (int i = 0; i < queryId.length(); i++) {
							if (!Character.isDigit(queryId.charAt(i))) {
								isAllNum = false;
								break;
							}
						}

						if (isAllNum) {

							doSearch();
						} else {
							invalidQqLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.GONE);
							resultListView.setVisibility(View.GONE);

						}
					}
				}

				searchEdit.setHint(R.string.qq_num);

				break;

			case RSS:

				unbindText.setVisibility(View.GONE);

				searchEdit.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);

				searchEdit.setTag(entry.getCustomizationType());

				relateInputLayout
						.setBackgroundResource(R.drawable.info_custom_weibo_search_bg);

				if (searchEdit.getText().length() != 0) {

					doSearch();

				}
				searchEdit.setHint(R.string.blog_address_or_rss_url);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Unbind state: hides results and input and shows the centered hint on the disabled
	 * background.
	 */
	private void showUnbind() {
		resultListView.setVisibility(View.GONE);
		relateInputLayout
				.setBackgroundResource(R.drawable.info_custom_weibo_search_unable_layout);
		unbindText.setGravity(Gravity.CENTER);
		unbindText.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		searchEdit.setVisibility(View.GONE);
	}

	final void searchIfNotEmpty() {
		if (searchEdit.getText().toString().length() > 0) {
			doSearch();
		}
	}

	/**
	 * Takes the source type from searchEdit's tag, which updateSelectedType sets. Old results are
	 * cleared and the adapter notified before the new request, so stale rows vanish while loading.
	 * Each branch stores the returned task id in searchTaskId. The digits-only branch sends
	 * nothing for empty text and shows the invalid layout for non-digits, leaving searchTaskId at
	 * its previous value.
	 */
	private synchronized void doSearch() {

		FeedType code = (FeedType) searchEdit.getTag();
		searchText = searchEdit.getText().toString();
		searchContentText.setText(searchText);

		if (searchResults.size() != 0) {

			searchResults.clear();
			if (searchAdapter != null) {
				searchAdapter.notifyDataSetChanged();
			}
		}

		switch (code) {
		case NetEaseMblog:
			Log.v(TAG, "NetEaseMblog");
			searchTaskId = SubscribeManager.getInstance().searchSource(
					netEaseSource, searchText, FeedType.NetEaseMblog);

			ensureProgressBar();

			Log.e(TAG, "NetEase");
			break;
		case SinaMblog:
			Log.v(TAG, "SinaMblog");
			searchTaskId = SubscribeManager.getInstance().searchSource(
					sinaSource, searchText, FeedType.SinaMblog);

			ensureProgressBar();
			Log.e(TAG, "SinaMblog");
			break;
		case QQZone:

			Log.v(TAG, "QQZone");

			{
				boolean isAllNum = true;
				if (searchText.length() != 0) {
					for (int i = 0; i < searchText.length(); i++) {
						if (!Character.isDigit(searchText.charAt(i))) {
							isAllNum = false;
							break;

						}
					}

					if (isAllNum) {

						ensureProgressBar();

						searchTaskId = SubscribeManager.getInstance()
								.searchSource(qqSource, searchText,
										FeedType.QQZone);
					} else {
						invalidQqLayout.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						resultListView.setVisibility(View.GONE);

					}
				}
			}
			break;
		case RSS:
			Log.v(TAG, "RSS");

			searchTaskId = SubscribeManager.getInstance().searchSource(
					rssSource, searchText, FeedType.RSS);
			ensureProgressBar();

			Log.e(TAG, "RSS");
			break;

		default:
			break;
		}

	}

	/**
	 * Screens of normal size or smaller get 1 column. Larger screens get 3 in landscape and 2
	 * otherwise; for example, a large tablet held upright gets 2.
	 */
	private int getColumnCount() {

		int colum = 2;
		Configuration configuration = context.getResources()
				.getConfiguration();

		if ((configuration.screenLayout
				& android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) <= android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			colum = 1;
		} else {
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				colum = 3;

			} else {
				colum = 2;
			}
		}

		return colum;

	}

	/**
	 * Looks only when the list has children beyond its headers. It takes the last child as a row
	 * of BuckedEntryLayout cells and returns the first visible cell's visible "more" view, or null
	 * when there is none.
	 */
	final View findMoreView() {
		if (resultListView.getHeaderViewsCount() < resultListView
				.getChildCount()) {
			LinearLayout view = (LinearLayout) resultListView
					.getChildAt(resultListView.getChildCount() - 1);
			for (int i = 0; i < view.getChildCount(); ++i) {
				BuckedEntryLayout child = (BuckedEntryLayout) view
						.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					View more = child.findViewById(R.id.more);
					if (more.getVisibility() == View.VISIBLE) {
						return more;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The callback is removed first so no reply reaches this view after the adapter and listeners
	 * below are released.
	 */
	@Override
	public void onPageReset() {

		SubscribeManager.getInstance().removeCallback(dataListener);
		clickListener = null;
		itemClickListener = null;
		if (resultListView != null) {
			resultListView.setOnScrollListener(null);
			scrollListener = null;

		}
		if (searchAdapter != null) {
			searchAdapter.release();
			searchAdapter = null;

		}
		if (addedSubscribeIds != null) {
			addedSubscribeIds.clear();
			addedSubscribeIds = null;
		}
		if (subscribedSet != null) {
			subscribedSet.clear();
			subscribedSet = null;
		}

		super.onPageReset();
	}

	/**
	 * An empty first page shows the no-content layout. Any other reply, including an empty "more"
	 * page, goes to setSearchResults, which then appends nothing. atomResult must be non-null
	 * here.
	 */
	protected void onSearchResult(int taskId, AtomResult atomResult, boolean more) {

		if (atomResult.entries.size() == 0 && !more) {
			resultListView.setVisibility(View.GONE);
			noContentLayout.setVisibility(View.VISIBLE);
			invalidQqLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			setSearchResults(atomResult, more);
			resultListView.setVisibility(View.VISIBLE);
			noContentLayout.setVisibility(View.GONE);
			invalidQqLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Only the add button is handled: it is hidden, the uid is recorded, the waiting indicator is
	 * shown, and the addSubscribe task id is kept. A null info does nothing.
	 */
	@Override
	public void onSubscribeClick(View view, final Subscribe info) {
		switch (view.getId()) {
		case R.id.sub_addsubs:
			if (info != null) {

				view.setVisibility(View.GONE);

				subscribedSet.add(info.getUid());

				setWaitViewVisible(info.getUid(), true);
				int taskId = SubscribeManager.getInstance().addSubscribe(info);

				addedSubscribeIds.add(taskId);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The callback is registered before any request so replies are not missed. buildTabs runs
	 * updateSelectedType before the text is set, so the search that uses the caller's text comes
	 * from searchIfNotEmpty at the end. That text is applied only when the edit box is visible,
	 * that is, not replaced by the unbind hint.
	 */
	public void show(BasePage pagerData, InfoCustomView customView,
			LinkedList searchList, int index, String search) {
		SubscribeManager.getInstance().addCallback(dataListener);
		this.pagerData = pagerData;
		this.customView = customView;
		titleText = context.getResources().getString(
				ResourceUtils.getStringId(context, "info_custom_self_add"));

		initTitle();

		addedSubscribeIds = new LinkedList();
		selectedIndex = index;
		buildTabs(searchList);

		headerContainer.addView(rootView);

		if (searchEdit.getVisibility() == View.VISIBLE) {
			searchEdit.setText(search);
		}
		searchIfNotEmpty();
	}

	/**
	 * Only updates the adapter's column count and returns false.
	 */
	@Override
	public boolean handleConfigurationChange(Configuration configuration) {

		if (searchAdapter != null) {

			searchAdapter.setColumnCount(getColumnCount());

		}
		return false;

	}

	/**
	 * A subscribable entry only shows a "no preview" toast. Otherwise an entry with a non-empty
	 * link opens either a topic list or a category view, added on top of this view. An entry with
	 * neither is ignored, and so is a null one.
	 */
	@Override
	public void onSubscribe(Subscribe subscribe) {
		if (subscribe != null) {
			if (subscribe.isSubscribable()) {
				Log.v(TAG, "clickSubscribe");

				ToastUtil
						.showToast(
								context,
								context.getResources().getString(
										R.string.not_preview));
			} else if (!TextUtils.isEmpty(subscribe.getLink())) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (category.isTopic()) {
					LayoutInflater localLayoutInflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					BookTopicList topicList = (BookTopicList) localLayoutInflater
							.inflate(ResourceUtils
									.getLayoutId(context, "book_topic_list"),
									null);

					topicList.addTopicHeader(subscribe.getTitle(),
							subscribe.getSummary());
					topicList.bindCategory(pagerData, category,
							subscribe.getLink());

					addView(topicList);

				} else {
					View view = inflater
							.inflate(ResourceUtils.getLayoutId(context,
									"info_category_hd"), null);

					InfoCategorysViewHd workView = (InfoCategorysViewHd) view;
					workView.bindCategory(pagerData,
							subscribe.getLink(),
							subscribe.getAccountTypeValue(),
							subscribe.getTitle(), false);
					addView(view);
				}

			}
		}
	}

	/**
	 * A null result is ignored. A "more" page appends to the current list and refreshes the
	 * adapter if one exists. A first page takes the result's list as searchResults and builds a
	 * new adapter with the current column count. The new adapter reports subscribe and item clicks
	 * back to this view.
	 */
	protected synchronized void setSearchResults(AtomResult atomResult,
			boolean more) {
		if (atomResult != null) {

			if (more) {

				searchResults.addAll(atomResult.entries);
				if (searchAdapter != null) {
					if ((keyword == null || TextUtils.isEmpty(keyword))
							&& (tagFilter == null || TextUtils.isEmpty(tagFilter))) {
						searchAdapter.setPadLastPage(false);
					}

					searchAdapter.notifyDataSetChanged();
					Log.v(TAG, "more more more");

					resultListView.setVisibility(View.VISIBLE);

				}
			} else {

				searchResults = atomResult.entries;

				int colums = getColumnCount();

				searchAdapter = new InfoCustomSearchAdapter(context,
						R.layout.mall_list_item_bg_layout,
						R.layout.info_boutique_item_layout, colums,
						searchResults);
				if ((keyword == null || TextUtils.isEmpty(keyword))
						&& (tagFilter == null || TextUtils.isEmpty(tagFilter))) {
					searchAdapter.setPadLastPage(false);
				}
				searchAdapter.setSubscribeListener(this);
				searchAdapter.setItemListener(this);

				resultListView.setAdapter(searchAdapter);
			}
		}
	}

	/**
	 * Returns false and does nothing for a null source. Otherwise it sets the title by source
	 * type, hides the search header and divider, and adds a list header showing sourceValue. It
	 * then loads the source list from the entry's alternate link and shows progress until the
	 * reply arrives.
	 */
	public boolean showWithSource(BasePage basePage,
			InfoCustomView customView, AtomEntry source, String sourceValue) {
		if (source != null) {
			this.customView = customView;

			this.pagerData = basePage;

			if (source.getCustomizationType() == FeedType.GoogleReader) {
				titleText = context.getResources().getString(
						ResourceUtils.getStringId(context,
								"google_reader_weibo"));
			} else if (source.getCustomizationType() == FeedType.YoudaoReader) {
				titleText = context.getResources().getString(
						ResourceUtils.getStringId(context,
								"youdao_reader_weibo"));

			} else {
				titleText = context.getResources().getString(
						ResourceUtils.getStringId(context,
								"info_custom_self_list"));
			}

			initTitle();

			SubscribeManager.getInstance().addCallback(dataListener);
			addedSubscribeIds = new LinkedList();

			headerContainer.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);

			View headerView = inflater
					.inflate(
							R.layout.info_custom_youdao_list_header_layout,
							null);
			TextView titleTextView = (TextView) headerView
					.findViewById(R.id.title_text);
			titleTextView.setText(sourceValue);

			resultListView.addHeaderView(headerView);
			currentSearchSource = source;
			String recommendUrl = currentSearchSource
					.getLinkHref(ApiAction.EAlernate);

			// relative links are resolved against the service host
			if (!URLUtil.isNetworkUrl(recommendUrl)) {
				recommendUrl = "http://ebook.example" + recommendUrl;
			}

			addSourceTaskId = SubscribeManager.getInstance().loadSourceList(
					recommendUrl, currentSearchSource.getCustomizationType());
			showProgress();

			return true;
		}

		return false;
	}

	/**
	 * Pops the title pushed by initTitle and restores the previous header. While this view is
	 * visible it removes itself from its parent and consumes the back press.
	 */
	@Override
	protected boolean onBackPressed() {

		if (pagerData != null) {
			pagerData.popView();
			if (pagerData.getHost() != null) {
				pagerData.getHost().setHeaderView(pagerData.peekView());
			}
		}

		if (this.getVisibility() == View.VISIBLE) {
			// 从ViewGroup删除它自身
			ViewGroup repositoryView = (ViewGroup) this.getParent();
			if (repositoryView != null) {
				repositoryView.removeView(this);
			}
			return true;
		}
		return super.onBackPressed();

	}

	/**
	 * Leaves only the loading layout visible among the four result states.
	 */
	public void ensureProgressBar() {

		loadingLayout.setVisibility(View.VISIBLE);
		noContentLayout.setVisibility(View.GONE);
		invalidQqLayout.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
	}

	/**
	 * Padding is a fraction of the screen width: 15% in landscape and 5% otherwise. For example, a
	 * width of 1280 in landscape gives 192, and 800 in portrait gives 40. The top padding is a
	 * fixed 8dp.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		int screenWidth = PhoneUtil.getScreenWidthDp(context);
		Configuration con = context.getResources().getConfiguration();

		if ((con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			padding = StringUtils.dipToPx(context, 20.0F);
		}

		if (con.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			padding = (int) (screenWidth * 0.15);

		} else {
			padding = (int) (screenWidth * 0.05);

		}

		headerContainer.setPadding(padding,
				StringUtils.dipToPx(context, 8.0F), padding, 0);

		super.onDraw(canvas);
	}

	/**
	 * Looks up the views that show, showWithSource and the search paths use, so it must have run
	 * before them. The scroll listener is attached here, and a cache color hint of 0 keeps the
	 * themed background visible while scrolling.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		resultListView = (SaveStatListView) findViewById(R.id.info_self_search_list_view);
		resultListView.setDividerHeight(0);
		resultListView.setOnScrollListener(scrollListener);

		resultListView
				.setBackgroundColor(ThemeHelper.getInstance(context)
						.getColor(ResourceUtils.getColorId(context,
								"mall_listview_background_default")));
		resultListView.setCacheColorHint(0);
		resultListView.setFadingEdgeLength(0);
		resultListView.setFastScrollEnabled(false);
		resultListView.setSelector(ResourceUtils.getColorId(context,
				"translucent"));

		headerContainer = (FrameLayout) findViewById(R.id.header_container);

		loadingLayout = (RelativeLayout) findViewById(R.id.custom_search_laoding);

		divider = findViewById(R.id.divider);
		noContentLayout = (LinearLayout) findViewById(R.id.search_content_no);
		searchContentText = (TextView) findViewById(R.id.search_content_txt);

		invalidQqLayout = (LinearLayout) findViewById(R.id.search_invalid_qq);
		
	}

}
