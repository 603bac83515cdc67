/*
 * Provides search inside one subscription category, with suggestions while typing, a result list
 * with paging and an add-subscription button on results. setPagerData stores the category and
 * builds the search bar, web view, optional child-category tabs and result list.
 * onAttachedToWindow then registers SearchCallback and asks for popular words. search hides the
 * web view, sends the search request and records the keyword in search history, and
 * loadMoreResults requests the following pages. Request ids, including those from add taps, go
 * into queryIds, which each new search clears.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter2;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.mall.view.adapter.InfoCategorysAdapterHd;
import com.netease.pris.mall.view.adapter.OnSubscribeActionListener;
import com.netease.pris.mall.view.adapter.OnSubscribeClickListener;
import com.netease.pris.mall.view.adapter.SearchSuggestionAdapter;
import com.netease.pris.mall.view.adapter.SubscribeClickListener3;
import com.netease.pris.mall.widget.ScrollChoiceTitle;
import com.netease.pris.storage.SearchHistoryStore;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.util.ResourceUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Search page for one SubCenterCategory. A WebView is shown until a search runs, and then a result
 * list takes its place. searchCategory.hasFlag() chooses between book results and subscription
 * results throughout.
 */
public class InfoSearchView extends ViewpagerBaseView implements
        View.OnClickListener, OnSubscribeClickListener, OnSubscribeActionListener , SubscribeClickListener3 {

	public static final String TAG = InfoSearchView.class.getSimpleName();

    public static final boolean FLAG_ENABLED = true;

    /**
     * Shown before any search and again after clearSearch. search hides it.
     */
    WebView webView = null;
    View emptyView = null;

    protected AutoCompleteTextViewEx searchInput;
    private ScrollChoiceTitle categoryTitle;
    private ViewGroup categoryContainer;
    TextView resultInfoView = null;

    ImageView deleteButton;
    ImageView goButton;
    private BasePage pager;

    /**
     * Ids of the search, paging and add-subscription requests sent from this view since search()
     * last cleared it.
     */
    List queryIds = new LinkedList();
    /**
     * Id of the popular-words request sent in onAttachedToWindow.
     */
    int searchRequestId = -1;

    /**
     * URL of the selected child category. setPagerData takes it from the first child, and search
     * and loadMoreResults send it.
     */
    String categoryUrl;
    String hintUrl;
    String nextPageUrl;
    String keyword = null;
    SubCenterCategory searchCategory;
    /**
     * Set by search() and by loadMoreResults and cleared elsewhere. While it is true,
     * loadMoreResults sends nothing.
     */
    boolean searchStarted = false;
    public static final int TYPE_DEFAULT = 1;

    /**
     * A BookListAdapter or an InfoCategorysAdapterHd, picked by searchCategory.hasFlag() in
     * updateAdapter.
     */
    MultiItemCursorAdapter2 resultAdapter;
    /**
     * Uids the user tapped add on. The set is passed to each InfoCategorysAdapterHd, so a rebuilt
     * adapter gets the same set.
     */
    HashSet addedIds = new HashSet();

    View.OnClickListener clickListener = new SearchButtonClickListener(this);

    /**
     * Milliseconds that scheduleSearchPopup waits before running delayedSearch.
     */
    private static final int SEARCH_DELAY = 350;
    Runnable delayedSearch = new ShowDropDownTask(this);

    private TextWatcher textWatcher = new SearchTextWatcher(this);
    PrisCallback subscribeListener = new SearchCallback(this);

    protected SearchSuggestionAdapter suggestAdapter;

    AbsListView.OnScrollListener scrollListener = new SearchScrollListener(this);

    public InfoSearchView(Context context) {
        this(context, null);
    }

    public InfoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The previous adapter is released before it is replaced. The adapter type must follow
     * searchCategory.hasFlag(), because loadMoreResults casts resultAdapter on the same test.
     */
    void updateAdapter(Cursor cursor) {
        if(resultAdapter != null) {
            resultAdapter.release();
        }

        if(searchCategory.hasFlag()) {
            // The last argument says whether a next page URL is set. For example, a first page
            // with nextPageUrl null passes false.
            BookListAdapter bookAdapter = new BookListAdapter(context,
                    getLayoutColumns(), cursor, null != nextPageUrl );
            bookAdapter.setClickListener(this);
            resultAdapter = bookAdapter;
        } else {
            InfoCategorysAdapterHd categoryAdapter = new InfoCategorysAdapterHd(
                    addedIds,
                    getContext(),
                    ResourceUtils
                            .getLayoutId(context, "mall_list_item_bg_layout"),
                    ResourceUtils
                            .getLayoutId(context, "info_boutique_item_layout"),
                    getLayoutColumns(), cursor,
                    null != nextPageUrl);
            categoryAdapter.setSubscribeListener(this);
            categoryAdapter.setItemClickListener(this);
            resultAdapter = categoryAdapter;
        }

        if(null != resultAdapter) {
            listView.setAdapter(resultAdapter);
        }
    }

    void search(String keyword) {
        // Hides the soft keyboard first. Earlier request ids are then dropped, and nextPageUrl
        // is cleared so loadMoreResults stays idle until a next page URL is set again.
        hideSoftKeyboard();
        queryIds.clear();
        searchStarted = true;
        nextPageUrl = null;
        this.keyword = keyword;
        if (null != categoryTitle) {
            categoryTitle.setVisibility(View.VISIBLE);
        }
        if (null != categoryContainer) {
            categoryContainer.setVisibility(View.VISIBLE);
        }
        webView.setVisibility(View.GONE);
        // The request is tagged FeedType.Normal, and its id goes into the freshly cleared
        // queryIds.
        queryIds.add(SubscribeManager.getInstance().searchSubscribes(categoryUrl, keyword,
                FeedType.Normal));
        // The keyword is saved in history under the current account, or the default one.
        SearchHistoryStore.addHistory(context, RequestManager.getInstance().getUserAccountOrDefault(), this.keyword);
    }

    void setWaitVisible(String key, boolean visible) {
        AdapterItemInfo info = new AdapterItemInfo();
        info.key = key + "wait";
        View v = listView.findViewWithTag(info);
        if (null != v) {
            if (visible && !v.isShown()) {
                v.setVisibility(View.VISIBLE);
            } else if (!visible) {
                v.setVisibility(View.GONE);
            }
        }
    }

    void setTagVisible(String key, boolean visible) {
        AdapterItemInfo info = new AdapterItemInfo();
        info.key = key;
        View v = listView.findViewWithTag(info);
        if (null != v) {
            if (visible && !v.isShown()) {
                v.setVisibility(View.VISIBLE);
            } else if (!visible) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * updateWidth runs last because it sets the width of emptyView, which only initResultList
     * assigns.
     */
    private void setupViews() {
        initSearchBar();
        initWebView();
        initCategoryTitle();
        initResultList();
        updateWidth();
    }

    private void updateWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Above 510 dp of screen width, the search bar and the empty view are held to 509 dp.
        // Otherwise they fill the width, since -1 is MATCH_PARENT. Example: at density 2, a width
        // of 1200 px exceeds 1020 px, so both get 1018 px.
        if(dm.widthPixels > 510.0f * dm.density){
            int maxWidth = (int) ( 509.0f * dm.density);
            findViewById(ResourceUtils.getViewId(context, "id_custom_search")).getLayoutParams().width = maxWidth;
            emptyView.getLayoutParams().width = maxWidth;
        }else{
            findViewById(ResourceUtils.getViewId(context, "id_custom_search")).getLayoutParams().width = -1;
            emptyView.getLayoutParams().width = -1;
        }
    }

    private void initSearchBar() {
        searchInput = ((AutoCompleteTextViewEx) (this
                .findViewById(ResourceUtils.getViewId(context,
                        "custom_search_content"))));
        // The hint follows the same hasFlag test as the adapter choice: books or subscriptions.
        if (searchCategory.hasFlag()) {
            searchInput.setHint(ResourceUtils.getStringId(context,
                    "search_hint_book"));
        } else {
            searchInput.setHint(ResourceUtils.getStringId(context,
                    "search_hint_sub"));
        }

        deleteButton = ((ImageView) (this.findViewById(ResourceUtils
                .getViewId(context, "custom_search_delete"))));
        goButton = ((ImageView) (this.findViewById(ResourceUtils.getViewId(
                context, "custom_search_go"))));
        deleteButton.setOnClickListener(clickListener);
        goButton.setOnClickListener(clickListener);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setMode(SentinelState.ZERO);
        // The suggestion drop-down hangs from search_input, shifted down by the
        // search_drop_down_vertical_offset dimension.
        searchInput.setDropDownAnchor(ResourceUtils.getViewId(context,
                "search_input"));
        int offset = context.getResources().getDimensionPixelSize(ResourceUtils.getDimenId( context, "search_drop_down_vertical_offset"));
        searchInput.setDropDownVerticalOffset(offset);

        suggestAdapter = new SearchSuggestionAdapter(context);
        // history and the server's suggestions together
        suggestAdapter.setMode(SearchSuggestionAdapter.MODE_SHOW);
        searchInput
                .setOnItemClickListener(new SearchItemClickListener(this));
        suggestAdapter.setObserver(new SearchAdapterListener(this));
        searchInput.setOnClickListener(new SearchDropdownClickListener(this));

        // The item, observer and click listeners are all set before the adapter is attached.
        searchInput.setAdapter(suggestAdapter);
    }

    final void scheduleSearchPopup() {
        // The popup is scheduled only when it is not already showing, and runs after SEARCH_DELAY,
        // 350 ms.
        if (!searchInput.isPopupShowing()) {
            Log.v(TAG, "!isShowing");
            searchInput.postDelayed(delayedSearch, SEARCH_DELAY);
        }
    }

    private void initCategoryTitle() {
        // Tabs appear only for two or more children. With one child, categoryTitle and
        // categoryContainer stay null, which is why search and showWebView check them.
        if (searchCategory.getChildren().length > 1) {
            categoryContainer = (ViewGroup) findViewById(ResourceUtils
                    .getViewId(context, "id_search_category"));
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            categoryTitle = (ScrollChoiceTitle) inflater
                    .inflate(ResourceUtils.getLayoutId(context,
                            "scroll_choice_title"), null);
            List tabTypes = new LinkedList();
            SubCenterCategory[] children = searchCategory.getChildren();
            int index = 0;
            for (SubCenterCategory child : children) {
                // Each tab's tag is its child index as text ("0", "1", ...). Tab 0 is selected to
                // match children[0], which setPagerData used for categoryUrl.
                categoryTitle.addTab(child.getName(), String.valueOf(index));
                ++index;
            }
            categoryTitle.selectIndex(0);
            categoryTitle.setListener(new SearchCategoryListener(this));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            categoryContainer.addView(categoryTitle, layoutParams);
        }
    }

    private void initWebView() {
        // Built on the application context, with JavaScript on, a background from the theme color
        // and SearchWebViewClient handling its pages.
        webView = new WebView(context.getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        ThemeHelper themeHelper = ThemeHelper.getInstance(context);
        webView
                .setBackgroundColor(themeHelper.getColor(ResourceUtils
                        .getColorId(context, "ui_search_background_default")));
        webView.setWebViewClient(new SearchWebViewClient(this));
        ViewGroup root = (ViewGroup) findViewById(ResourceUtils.getViewId(
                context, "search_root_layout"));
        // Inserted at child index 1 of search_root_layout.
        root.addView(webView, 1);

    }

    private void showWebView() {
        // The reverse of search: the list, the empty view and the category tabs are hidden and the
        // web view is shown.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (null != categoryTitle) {
            categoryTitle.setVisibility(View.GONE);
        }
        if (null != categoryContainer) {
            categoryContainer.setVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);

    }

    private void initResultList() {
        resultInfoView = (TextView) findViewById(ResourceUtils.getViewId(
                context, "id_resultinfo"));

        emptyView = findViewById(ResourceUtils.getViewId(context,
                "search_empty_result"));
        TextView title = (TextView) findViewById(ResourceUtils.getViewId(
                context, "search_empty_title"));
        // The empty-result title follows hasFlag, and only subscription search also shows the
        // sub-title.
        if (searchCategory.hasFlag()) {
            title.setText(ResourceUtils.getStringId(context,
                    "search_book_empty"));
        } else {
            title.setText(ResourceUtils.getStringId(context,
                    "search_source_empty"));
            findViewById(
                    ResourceUtils.getViewId(context, "search_empty_sub_title"))
                    .setVisibility(View.VISIBLE);
        }

        listView = ((SaveStatListView) (findViewById(ResourceUtils.getViewId(
                context, "search_list"))));
        listView.setSelector(ResourceUtils.getColorId(context, "translucent"));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Scroll events go to SearchScrollListener.
        listView.setOnScrollListener(scrollListener);
    }

    private int getLayoutColumns() {
        Configuration config = context.getResources().getConfiguration();
        int layout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Small, normal and undefined sizes (0 is below normal) get one column. Larger screens get
        // 3 in landscape and 2 otherwise. Unlike in InfoCategorysViewHd, an undefined size does
        // not get 3 or 2.
        if (layout <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return 1;
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 3;
        } else {
            return 2;
        }
    }

    final void loadMoreResults() {
        // Runs only when a next page URL is set and no search is in flight. searchStarted is set
        // before the request so that repeated scroll events do not issue duplicates.
        if (!TextUtils.isEmpty(nextPageUrl) && !searchStarted) {
            searchStarted = true;
            // The request is sent only when an adapter exists. attachList is called on the class
            // that updateAdapter chose with the same hasFlag test.
            if (null != resultAdapter) {
                if(searchCategory.hasFlag()) {
                    ((BookListAdapter)resultAdapter).attachList(listView);
                } else {
                    ((InfoCategorysAdapterHd)resultAdapter).attachList(listView);
                }

                queryIds.add(SubscribeManager.getInstance().searchMoreSubscribes(categoryUrl,
                        nextPageUrl, keyword, FeedType.Normal));
            }
        }
    }

    @Override
    public void onPageReset() {
        super.onPageReset();
        // Unregistering pairs with the addCallback in onAttachedToWindow.
        SubscribeManager.getInstance().removeCallback(subscribeListener);
        clearState();
    }

    @Override
    public void onSubscribeItemClick(View view, Subscribe subscribe) {
        // Any item click opens the subscription detail screen.
        Navigation.openSubscribeDetails(context, subscribe, false);
    }

    /**
     * Must run before the view is attached, because onAttachedToWindow and every init step read
     * searchCategory. The category needs at least one child, since children[0] supplies the initial
     * categoryUrl and hintUrl.
     */
    @Override
    public void setPagerData(BasePage pager, SubCenterCategory category) {
        this.pager = pager;
        searchCategory = category;
        categoryUrl = category.getChildren()[0].getUrl();
        hintUrl = category.getChildren()[0].getHintUrl();
        setupViews();
    }

    @Override
    public void onSubscribeAction(Subscribe subscribe) {

        // Only non-displayable subscriptions open details, and displayable ones are ignored here.
        if (subscribe != null
                && !subscribe.isDisplayable()) {
            Navigation.openSubscribeDetails(context, subscribe, false);
        }
    }

    @Override
    public boolean handleConfigurationChange(Configuration newConfig) {
        // The list state is saved, the adapter is rebuilt on the same cursor so that
        // getLayoutColumns reflects the new orientation, and the state is then restored on it.
        Parcelable state = listView.onSaveInstanceState();

        if (null != resultAdapter) {
            Cursor cursor = resultAdapter.getCursor();
            if (null != cursor) {
                // The old adapter lets go of the cursor unclosed, as the new one reads it.
                resultAdapter.setCursor(null, false, false);
                updateAdapter(cursor);
            }
        }
        listView.onRestoreInstanceState(state);
        // The width cap is recomputed because the screen width changes with orientation.
        updateWidth();
        return super.handleConfigurationChange(newConfig);
    }

    @Override
    public void onSubscribeClick(View view, Subscribe feed) {
        // Only the add button acts. It is hidden, the uid is kept in addedIds and its wait
        // indicator is shown.
        if (view.getId() == ResourceUtils.getViewId(context, "sub_addsubs")
                && feed != null) {
            view.setVisibility(View.GONE);
            addedIds.add(feed.getUid());
            setWaitVisible(feed.getUid(), true);
            int id = SubscribeManager.getInstance().addSubscribe(feed);
            // The add-request id joins queryIds alongside the search ids, and a later search()
            // clears it.
            queryIds.add(Integer.valueOf(id));
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing before initSearchBar has set searchInput.
        if (null != imm && null != searchInput) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    public void clearState() {
        // The pager is dropped and the result adapter is released and nulled. suggestAdapter is
        // destroyed but its field is kept.
        queryIds.clear();
        pager = null;
        if (null != resultAdapter) {
            resultAdapter.release();
            resultAdapter = null;
        }

        if (null != suggestAdapter) {
            suggestAdapter.destroy();
        }
    }

    public void clearSearch() {
        // Suggestions are turned back on, and setting empty text also fires SearchTextWatcher.
        suggestAdapter.setEnabled(true);
        searchInput.setText("");
        showWebView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered before the popular-words query is sent, so its reply can reach this listener.
        // The query uses the category's template and words.
        SubscribeManager.getInstance().addCallback(subscribeListener);
        searchRequestId = Integer.valueOf(SubscribeManager.getInstance()
                .queryPopularWords(searchCategory.getPopTemplate(), searchCategory.getPopWords()));
    }

    @Override
    public void onClick(View view) {
        // A result cell's tag holds an EntryViewHolder whose payload is the Subscribe. Clicking
        // any other TextView loads the next page.
        if (view instanceof BookItemCell) {
            BookItemCell itemView = (BookItemCell) view;
            EntryViewHolder holder = (EntryViewHolder)itemView.getTag();
            Subscribe subscribe = (Subscribe) holder.payload;
            Navigation.openSubscribeDetails(context, subscribe, false);
        } else if (view instanceof TextView) {
            loadMoreResults();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The soft keyboard is hidden when the view leaves the window.
        hideSoftKeyboard();
    }
}
