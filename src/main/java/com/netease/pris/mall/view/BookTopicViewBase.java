/*
 * A page that lists subscriptions for one topic category, with an optional banner, an optional
 * topic header and page-by-page loading. onFinishInflate builds the list view, banner and empty
 * view, registers the data callback and shows progress. bindCategory then starts SubscribeManager
 * loads. bindCursor installs the resulting cursor in a BookListAdapter whose column count follows
 * the screen size and orientation. Item clicks open subscription details or stack a new
 * BookTopicList on top of this view. onPageReset unregisters the callback and releases the
 * adapter.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.mall.widget.BannerView;
import com.netease.pris.mall.widget.OnIndexSelectedListener;
import com.netease.pris.util.ResourceUtils;
import com.netease.pris.util.StringUtils;

public abstract class BookTopicViewBase extends ViewpagerBaseView implements View.OnClickListener {
    private TextView emptyView;
    /**
     * Replaced on every bindCursor and on every column change. The previous adapter is released
     * only in bindCursor and onPageReset.
     */
    BookListAdapter adapter;
    private LayoutInflater inflater;
    BannerView banner;
    private String titleText;
    private String promptText;

    /**
     * When this is non-empty, the adapter is built with a more-available flag and loadMore is
     * allowed to request this URL.
     */
    String nextPageUrl;
    /**
     * -1 means no load task is pending. Otherwise it holds the id returned by SubscribeManager for
     * the last category or next-page request.
     */
    int loadMoreTaskId = -1;
    String categoryUrl;
    /**
     * Holds the column count the current adapter was built with. onSizeChanged compares against it
     * to decide whether to rebuild.
     */
    private int columns = 0;
    /**
     * Set by startLoading when a child category is a banner. If it is still false at bindCursor,
     * the banner header is removed.
     */
    private boolean hasBanner = false;
    private AbsListView.OnScrollListener scrollListener = new TopicScrollListener(this);

    private PrisCallback dataListener = new TopicDataCallback(this);
    private static final String STAT_STATE_KEY = "save-stat-booktopic";
    /**
     * Set by restoreState and used once by the next bindCursor.
     */
    private Bundle pendingState = null;

    public BookTopicViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookTopicViewBase(Context context) {
        super(context);
    }

    private BookListAdapter createAdapter(int rowChildCount, Cursor cursor) {
        return new BookListAdapter(getContext(), rowChildCount, cursor, !TextUtils.isEmpty(this.nextPageUrl));
    }

    /**
     * Order matters: the adapter is set before the saved scroll state is restored, so the position
     * is applied to the newly loaded rows.
     */
    void bindCursor(Cursor cursor) {
        if (adapter != null) {
            adapter.release();
        }
        columns = computeColumns();
        adapter = createAdapter(columns, cursor);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        // Once removed, banner is null, so later code skips banner handling.
        if (!hasBanner) {
            listView.removeHeaderView(banner);
            banner = null;
        }
        hideProgress();
        if (this.pendingState != null) {

            Parcelable state = pendingState.getParcelable(STAT_STATE_KEY);
            if (state != null) {
                listView.onRestoreInstanceState(state);
            }
            pendingState = null;
        }
        // The empty text shows whenever the new cursor gives the adapter no rows.
        if (adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageReset() {
        Log.v("BookTopicViewBase", "clearRes");
        loadMoreTaskId = -1;
        SubscribeManager.getInstance().removeCallback(dataListener);
        emptyView = null;
        if (this.listView != null) {
            this.listView.setAdapter(null);
            this.listView.setOnScrollListener(null);
        }
        scrollListener = null;
        if (banner != null) {
            this.banner.setListener((OnIndexSelectedListener) null);
            banner = null;
        }
        dataListener = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void restoreState(Bundle savedState) {
        Log.v("BookTopicViewBase", "onRestoreInstanceStateEx");
        pendingState = savedState;
    }

    /**
     * The URL is stored before startLoading, which loads it directly when it is non-null.
     * titleText comes from an earlier addTopicHeader call, so callers add the topic header first.
     */
    public void bindCategory(BasePage pagerData, SubCenterCategory category, String url) {
        this.categoryUrl = url;
        super.setPagerData(pagerData, category);
        startLoading();
        addTitleHeader(titleText);
    }

    /**
     * Base version does nothing. BookTopicList overrides it to push a header onto the host.
     */
    protected void addTitleHeader(String titleName) {

    }

    /**
     * Both texts must be non-empty; otherwise nothing is added and titleText stays unchanged. This
     * uses the inflater from onFinishInflate, so it is called only after inflation.
     */
    public void addTopicHeader(String title, String prompt) {
        if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(prompt)) {
            this.titleText = title;
            this.promptText = prompt;
            BookTopicCell headerView = (BookTopicCell) inflater.inflate(ResourceUtils.getLayoutId(context, "book_topic_cell"), null);
            // A null image URL plus the hidden image view give a text-only header. Unlimited line
            // counts show the full title and prompt.
            headerView.bind(null, title, prompt);
            headerView.setImageVisible(false);
            headerView.setBackgroundResource(ResourceUtils.getDrawableId(context, "tile_zhuanti_head_bg"));
            headerView.setTitleMaxLines(Integer.MAX_VALUE);
            headerView.setPromptMaxLines(Integer.MAX_VALUE);
            listView.addHeaderView(headerView);
        }
    }

    @Override
    public void onSubscribeUpdated(Subscribe subscribe) {
        // Subscribable items open their details. Other items with a link open a nested view, and
        // items with neither do nothing.
        if (subscribe.isSubscribable()) {
            Navigation.openSubscribeDetails(context, subscribe, false);
        } else if (!TextUtils.isEmpty(subscribe.getLink())) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The category flag decides whether the link opens as another topic list or as a
            // category info view. Both are added as a further child of this view.
            if (category.hasFlag()) {
                BookTopicList topicList = (BookTopicList) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(ResourceUtils.getLayoutId(context, "book_topic_list"), null);
                topicList.addTopicHeader(subscribe.getTitle(), subscribe.getContent());
                topicList.bindCategory(pagerData, category, subscribe.getLink());
                addView(topicList);
            } else {
                View infoCategory = inflater.inflate(ResourceUtils.getLayoutId(context, "info_category_hd"), null);
                ((InfoCategorysViewHd) infoCategory).bindCategory(pagerData, subscribe.getLink(), subscribe.getAccountTypeValue(), subscribe.getTitle(), false);
                addView(infoCategory);
            }
        }
    }

    @Override
    public Bundle saveState() {
        Log.v("BookTopicViewBase", "onSaveInstanceStateEx");
        Bundle restoreState = null;
        if (listView != null) {
            restoreState = new Bundle();
            restoreState.putParcelable(STAT_STATE_KEY, listView.onSaveInstanceState());
        }
        return restoreState;
    }

    @Override
    public void onClick(View v) {
        // The cell's tag is an EntryViewHolder whose payload is the Subscribe the cell shows.
        if (v instanceof BookItemCell) {
            Subscribe subscribe = (Subscribe) ((EntryViewHolder) ((BookItemCell) v).getTag()).payload;
            Navigation.openSubscribeDetails(context, subscribe, false);
        } else if (v instanceof BookTopicCell) {
            Subscribe subscribe = (Subscribe) ((EntryViewHolder) ((BookTopicCell) v).getTag()).payload;
            BookTopicList topicList = (BookTopicList) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(ResourceUtils.getLayoutId(context, "book_topic_list"), null);
            topicList.addTopicHeader(subscribe.getTitle(), subscribe.getContent());
            // Unlike BookTopicCell's own click, this passes pagerData and category through, so the
            // nested list can push its title header.
            topicList.bindCategory(pagerData, category, subscribe.getLink());
            addView(topicList);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getResources().getColor(ResourceUtils.getColorId(context, "white")));
        emptyView = new TextView(getContext());
        emptyView.setVisibility(View.GONE);
        emptyView.setText("内容空");
        emptyView.setTextSize(18);
        emptyView.setGravity(Gravity.CENTER);
        // The list view and banner header are created here, before any adapter is set in
        // bindCursor. On older Android versions, header views must be added before setAdapter.
        listView = new SaveStatListView(getContext());
        listView.setDividerHeight(0);
        listView.setOnScrollListener(scrollListener);

        listView.setBackgroundColor(ThemeHelper.getInstance(context)
                .getColor(ResourceUtils.getColorId(context, "mall_listview_background_default")));
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setFastScrollEnabled(false);
        listView.setSelector(ResourceUtils.getColorId(context, "translucent"));
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        banner = (BannerView) inflater.inflate(ResourceUtils.getLayoutId(context, "banner_layout"), null);
        banner.setViewPager(this);
        banner.setListener(new TopicHeaderRemover(this));
        listView.addHeaderView(banner);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        addView(listView, params);
        addView(emptyView, params);
        // Registered here and removed only in onPageReset. The progress shown below is hidden by
        // bindCursor.
        SubscribeManager.getInstance().addCallback(dataListener);
        showProgress();
    }

    /**
     * An explicit URL wins over the category's children. Example: with children [banner A, list B,
     * list C], the banner binds A, then B and C are both requested, and categoryUrl and
     * loadMoreTaskId end up set for C. An empty children array starts nothing and leaves the empty
     * view hidden.
     */
    private void startLoading() {
        SubCenterCategory[] categories = null;
        if (this.category != null) {
            categories = this.category.getChildren();
        }
        if (categoryUrl != null) {
            loadMoreTaskId = SubscribeManager.getInstance().loadCategory(categoryUrl);
        } else if (categories != null) {
            for (SubCenterCategory child : categories) {
                if (child.isBanner()) {
                    hasBanner = true;
                    banner.bind(child.getUrl());
                } else {
                    loadMoreTaskId = SubscribeManager.getInstance().loadCategory(child.getUrl());
                    categoryUrl = child.getUrl();
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Small and normal screens get 1 column. Large and larger screens get 3 columns in landscape
     * and 2 otherwise.
     */
    private int computeColumns() {
        int columns = 2;
        Configuration configuration = getResources().getConfiguration();
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            columns = 1;
        } else {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 3;
            } else {
                columns = 2;
            }
        }
        return columns;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int newColumns = computeColumns();
        // The adapter is rebuilt only when the column count really changes, for example a large
        // screen rotating from 2 to 3 columns. The same cursor is reused, and the scroll state is
        // saved before and restored after the swap.
        if (listView != null && adapter != null && columns != newColumns) {
            columns = newColumns;
            Parcelable state = listView.onSaveInstanceState();

            adapter = createAdapter(columns, adapter.getCursor());
            adapter.setClickListener(this);
            listView.setAdapter(adapter);

            listView.onRestoreInstanceState(state);
        }
    }

    final void loadMore() {
        // Only a topic with a next page URL pages, and only while no task is running. The stored
        // id blocks further calls until it is set back to -1.
        if (!TextUtils.isEmpty(nextPageUrl) && loadMoreTaskId == -1) {
            // The row's "more" view switches to its progress layout and hides its text before the
            // request is sent.
            View moreView = findMoreView();
            if (moreView != null) {
                LinearLayout linearLayout_get_more_now = (LinearLayout) moreView.findViewById(ResourceUtils.getViewId(context, "linearLayout_get_more_now"));
                TextView tv = (TextView) moreView.findViewById(ResourceUtils.getViewId(context, "textView_get_more"));
                linearLayout_get_more_now.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
            }
            // The request carries both the next page URL and the category URL.
            loadMoreTaskId = SubscribeManager.getInstance().requestMore(nextPageUrl, categoryUrl);
            Log.d("TAG", "mGetMoreTask:" + loadMoreTaskId);
        }
    }

    // Returns the visible "more" view in the last list row, or null.
    final View findMoreView() {
        View retV = null;
        // Only the currently attached children are counted. A row is inspected only when there are
        // more children than header views. Example: 1 header and 4 children means child 3 is
        // examined.
        int headerCount = listView.getHeaderViewsCount();
        int count = listView.getChildCount();
        if (headerCount < count) {
            // Each list row is taken to be a LinearLayout of BuckedEntryLayout cells. The first
            // visible cell whose "more" view is visible wins.
            LinearLayout list = (LinearLayout) (listView.getChildAt(count - 1));
            for (int i = 0; i < list.getChildCount(); i++) {
                BuckedEntryLayout layout = (BuckedEntryLayout) (list.getChildAt(i));
                if (layout.getVisibility() == View.VISIBLE) {
                    View more = layout.findViewById(ResourceUtils.getViewId(context, "more"));
                    if (more.getVisibility() == View.VISIBLE) {
                        retV = more;
                        break;
                    }
                }
            }
        }
        return retV;
    }
}
