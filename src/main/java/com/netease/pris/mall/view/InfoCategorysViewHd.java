/*
 * Shows one subscription category as a multi-column list inside a pager, and lets the user open
 * nested categories and subscribe to entries. bindCategory stores the category and may push a
 * title bar. It then starts a background looper that reloadData and postLoad post to, registers
 * AddSubscribeListener with SubscribeManager and sends the first category query. Scrolling to the
 * end calls loadMore, which fetches the next page only while queryId is -1. A displayable entry
 * opens another instance of this view as a child, and onBackPressed pops its title bar and removes
 * it. onPageReset unregisters the listener and shuts down the handler, the looper thread and the
 * added-id set.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.mall.view.adapter.InfoCategorysAdapterHd;
import com.netease.pris.mall.view.adapter.OnSubscribeClickListener;
import com.netease.pris.mall.view.adapter.SubscribeClickListener3;
import com.netease.pris.util.ResourceUtils;

import java.util.HashSet;
import java.util.LinkedList;

public class InfoCategorysViewHd extends ViewpagerBaseView implements
        AbsListView.OnScrollListener, OnSubscribeClickListener, SubscribeClickListener3 {

    /**
     * Handler on the main looper. runOnMain posts through it and does nothing once onPageReset has
     * set it to null.
     */
    private Handler mainHandler;
    /**
     * Position just past the last visible row, minus the list headers. onScroll keeps it current
     * and onScrollStateChanged reads it.
     */
    int visibleIndex;
    private FeedType sourceType;
    String categoryKey;
    private boolean hideTitle;
    Cursor cursor;
    private String title;
    InfoCategorysAdapterHd adapter;
    /**
     * Null or empty means there is no further page, which keeps loadMore from sending a request.
     */
    String nextPageUrl = null;
    /**
     * Background thread created in bindCategory. workHandler runs on its looper, and onPageReset
     * quits it.
     */
    private LooperThread queryLoader;
    LooperHandler workHandler;
    /**
     * Id of the request in flight, where -1 means none, and only then may loadMore start a page
     * request. bindCategory fills it with the first query's id.
     */
    int queryId;
    /**
     * Request ids returned by addSubscribe, one for each add button tapped in onSubscribeClick.
     */
    LinkedList pendingIds;
    private LayoutInflater inflater;
    private int portraitColumns;
    private int landscapeColumns;
    private BasePage pager;

    /**
     * Uids of entries the user has tapped add on. onPageReset sets it to null, so bindCategory and
     * onSubscribeClick must not run after a reset.
     */
    HashSet addedIds = new HashSet();

    public InfoCategorysViewHd(Context context) {
        super(context);
        init(context);
    }

    public InfoCategorysViewHd(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mainHandler = new Handler(context.getMainLooper());
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pendingIds = new LinkedList();
    }

    /**
     * Handler.post queues the runnable on the main thread whatever thread calls it.
     */
    void runOnMain(Runnable run) {
        if (mainHandler != null) {
            mainHandler.post(run);
        }
    }

    private void showTitleBar(String title) {
        // Needs pager, which bindCategory sets before calling here. The title bar becomes the
        // host's header and is pushed on the pager's stack, which onBackPressed pops.
        if (null != pager) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View titleBar = inflater.inflate(
                    ResourceUtils.getLayoutId(context, "bookstore_hd_title"),
                    null);
            View backButton = ResourceUtils
                    .findViewByName(context, "left", titleBar);
            backButton.setOnClickListener(new CategoryRetryClickListener(this));
            ((TextView) ResourceUtils.findViewByName(context, "textView1",
                    titleBar)).setText(ResourceUtils.getStringId(context,
                    "mall_left_title_for_bookstore_text"));
            ((TextView) ResourceUtils.findViewByName(context, "textView2",
                    titleBar)).setText(this.title);
            View btn = ResourceUtils.findViewByName(context,
                    "button2", titleBar);
            btn.setVisibility(View.INVISIBLE);

            View panel = ResourceUtils.findViewByName(context, "view2",
                    titleBar);
            panel.setVisibility(View.INVISIBLE);

            pager.getHost().setHeaderView(titleBar);
            pager.pushView(titleBar);
        }
    }

    void setWaitVisible(String key, boolean visible) {
        AdapterItemInfo info = new AdapterItemInfo();
        // The wait indicator's tag carries the key plus "wait", so for uid "a1" this looks for
        // "a1wait". If no view in the list matches, nothing changes.
        info.key = key + "wait";
        View v = listView.findViewWithTag(info);
        if (null != v) {
            // A view is shown only if it is not already on screen, while hiding applies whatever
            // its state.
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

    final void reloadData() {
        // workHandler exists only after bindCategory, so reloadData and postLoad must come after
        // it.
        workHandler.post(new ViewDataLoader(this));
    }

    private void updateColumnCount() {
        // Large screens, and sizes not listed below, get 3 columns in landscape and 2 in portrait.
        // Normal and small screens get one column either way.
        int layout = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (layout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            landscapeColumns = 3;
            portraitColumns = 2;
        } else if (layout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            landscapeColumns = 1;
            portraitColumns = 1;
        } else if (layout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            landscapeColumns = 1;
            portraitColumns = 1;
        } else {
            landscapeColumns = 3;
            portraitColumns = 2;
        }
    }

    final int getColumnCount() {
        // Square or undefined orientation falls back to the landscape count. For example, a large
        // screen in portrait gives 2.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeColumns
                : getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? portraitColumns
                        : landscapeColumns;
    }

    final void postLoad() {
        workHandler.post(new CategoryLoadRunnable(this));
    }

    final void loadMore() {
        // A new page is requested only with a next page URL and only while queryId is -1. The id
        // stored here blocks further calls until something sets queryId back to -1.
        if (!TextUtils.isEmpty(nextPageUrl) && queryId == -1) {
            adapter.attachList(listView);

            queryId = SubscribeManager.getInstance().loadMoreCategory(nextPageUrl, categoryKey);
            showProgress();
        }
    }

    @Override
    public void onPageReset() {
        super.onPageReset();
        // The listener is removed first, then the adapter is released and pending main-thread
        // posts are dropped before the handler is nulled. Last, the worker thread is quit and the
        // added ids are cleared.
        SubscribeManager.getInstance().removeCallback(subscribeListener);
        if (null != adapter) {
            adapter.release();
        }
        if (null != mainHandler) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (null != queryLoader) {
            queryLoader.quit();
            queryLoader = null;
        }

        if (null != addedIds) {
            addedIds.clear();
            addedIds = null;
        }
    }

    private PrisCallback subscribeListener = new AddSubscribeListener(this);

    @Override
    public void onSubscribeItemClick(View view, Subscribe feed) {
        if (feed != null) {
            if (feed.isDisplayable()) {
                // A displayable entry opens a nested view of this same class, with its title bar
                // shown, added as a child of this view, and onBackPressed later removes it. Other
                // entries open the detail screen.
                InfoCategorysViewHd categoryView = (InfoCategorysViewHd) inflater
                        .inflate(
                                ResourceUtils.getLayoutId(context,
                                        "info_category_hd"), null);

                categoryView.bindCategory(this.pager, feed.getLink(),
                        feed.getAccountTypeValue(), feed.getTitle(), false);
                addView(categoryView);
            } else if (feed != null) {
                Navigation.openSubscribeDetails(context, feed, false);
            }
        }
    }

    public void bindCategory(BasePage viewPager, String key,
            FeedType sourceType, String title, boolean hideTitle) {
        this.pager = viewPager;
        this.categoryKey = key;
        this.sourceType = sourceType;
        this.title = title;
        this.hideTitle = hideTitle;

        // A new binding drops uids kept for the previous category.
        this.addedIds.clear();

        if (!this.hideTitle) {
            this.showTitleBar(this.title != null ? this.title : "");
        }
        // The looper thread and workHandler must exist before reloadData or postLoad post to it.
        queryLoader = new LooperThread("query_info_categorys");
        workHandler = new LooperHandler(queryLoader.getLooper());

        // Registered before the query is sent, so a reply to it can reach this listener.
        SubscribeManager.getInstance().addCallback(subscribeListener);
        // The stored id also makes loadMore wait until this first query is marked done by
        // resetting queryId to -1.
        queryId = SubscribeManager.getInstance().queryCategory(this.categoryKey);
    }

    @Override
    public boolean handleConfigurationChange(Configuration newConfig) {
        // The column count is recomputed for the new orientation and pushed to the adapter.
        if (null != adapter) {
            adapter.setColumnCount(getColumnCount());
        }
        return super.handleConfigurationChange(newConfig);
    }

    @Override
    public void onSubscribeClick(View view, Subscribe feed) {
        // Only the add button acts. It is hidden at once, the uid is kept in addedIds and the wait
        // indicator for that uid is shown. The add request id is then queued in pendingIds.
        if (view.getId() == ResourceUtils.getViewId(context, "sub_addsubs")
                && (feed != null)) {
            view.setVisibility(View.GONE);
            addedIds.add(feed.getUid());
            setWaitVisible(feed.getUid(), true);
            int id = SubscribeManager.getInstance().addSubscribe(feed);
            pendingIds.add(Integer.valueOf(id));
        }
    }

    @Override
    protected boolean onBackPressed() {
        // A hidden view passes the back press straight to the base class.
        if (getVisibility() == View.VISIBLE) {
            // Mirrors showTitleBar, so only a view that pushed a title bar pops one. The host
            // header is then reset to whatever is now on top.
            if (null != pager && !hideTitle) {
                pager.popView();
                if (pager.getHost() != null) {
                    pager.getHost().setHeaderView(pager.peekView());
                }
            }

            ViewGroup parentView = (ViewGroup) getParent();
            // A nested view, whose parent is another category view or an InfoBoutiqueView, removes
            // itself and consumes the back press.
            if (null != parentView
                    && (parentView instanceof InfoCategorysViewHd || parentView instanceof InfoBoutiqueView)) {
                parentView.removeView(this);
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is found by name and sends its scroll events to this view. The column counts
        // are set once here from the screen size.
        listView = (SaveStatListView) ResourceUtils.findViewByName(context,
                "info_category", this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(this);
        updateColumnCount();
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: first visible 10, 5 visible and one header give 14.
        visibleIndex = firstVisibleItem + visibleItemCount
                - listView.getHeaderViewsCount();
        int total = firstVisibleItem + visibleItemCount;
        // True when the last row is on screen, for example first 20, visible 5, total 25.
        // loadMore's own queryId check keeps repeated scroll events from sending duplicates.
        if (total == totalItemCount && totalItemCount > 0 && null != adapter) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter == null) {
            return;
        }
        // The header counts cancel, so total is the adapter's item count. Another page is
        // requested when scrolling stops with visibleIndex equal to that count.
        int total = adapter.getCount() - listView.getHeaderViewsCount()
                + listView.getHeaderViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && this.visibleIndex == total) {
            loadMore();
        }
    }
}
