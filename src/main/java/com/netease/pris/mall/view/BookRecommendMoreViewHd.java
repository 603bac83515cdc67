/*
 * Shows one recommendation category as a book list inside a view pager page, with a title header
 * on top. bind takes the host page, the category and an optional subscribe, and opens the cached
 * cursor for the category id. It builds the adapter once, restores the saved list position and
 * next-page URL from arguments, then calls startLoading. startLoading pushes the header, registers
 * dataListener with SubscribeManager and requests the first page only when there is no saved
 * state. loadTaskId gates further page requests, and releaseResources, run on page reset or back,
 * drops the callback, cursor, adapter, listeners and context.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;
import com.netease.pris.util.StringUtils;

public class BookRecommendMoreViewHd extends ViewpagerBaseView {
    public final static String TAG = BookRecommendMoreViewHd.class
            .getSimpleName();
    /**
     * Keys written by saveState and read back from arguments in bind.
     */
    private final static String KEY_NEXT_URL = "RecommendMore_Next_Url";
    private final static String KEY_LIST_STATE = "RecommendMore_List_State";
    public final static boolean DEBUG = false;

    private String title = null;
    /**
     * URL of the following page; loadNextPage does nothing while it is null or empty. bind
     * restores it from arguments and releaseResources clears it.
     */
    String nextPageUrl = null;
    /**
     * Id returned by the last loadCategory or loadNextPage request. It starts at -1, and
     * loadNextPage only issues a request while it is -1, so a held id blocks a second one.
     */
    int loadTaskId = -1;
    String categoryId = null;
    /**
     * Category shown by this view; initHeader does nothing while it is null.
     */
    SubCenterCategory recommendCategory = null;
    /**
     * Host page that owns the header stack: initHeader pushes the header onto it and onBackPressed
     * pops it.
     */
    BasePage viewPagerController = null;

    BookListAdapter adapter = null;
    /**
     * Cursor from SubscribeCache for categoryId; releaseResources closes it if it is still open.
     */
    Cursor cursor = null;

    /**
     * Listener objects built with this view. releaseResources nulls all three, and dataListener is
     * registered with SubscribeManager only in startLoading.
     */
    AbsListView.OnScrollListener scrollListener = new BookRecommendScrollListener(this);
    private View.OnClickListener itemClickListener = new BookRecommendClickListener(this);
    PrisCallback dataListener = new BookRecommendMoreListener(this);

    /**
     * Set by updateColumns during onFinishInflate and read by getColumnCount when the adapter is
     * built or re-flowed.
     */
    int landscapeColumns;
    int portraitColumns;

    public BookRecommendMoreViewHd(Context context) {
        this(context, null);
    }

    public BookRecommendMoreViewHd(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored here because onFinishInflate, which runs during inflation after construction,
        // resolves the list view through context.
        this.context = context;
    }

    /**
     * Returns silently unless context, recommendCategory and viewPagerController are all set, so
     * bind must assign them before startLoading calls this.
     */
    private void initHeader() {
        if (context == null || recommendCategory == null || viewPagerController == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(ResourceUtils.getLayoutId(context,
                "bookstore_hd_title"), null);
        View left = ResourceUtils.findViewByName(context, "left", headerView);
        // The header's left view gets the refresh listener built with this view.
        left.setOnClickListener(new BookRecommendRefreshListener(this));

        TextView textView1 = (TextView) ResourceUtils.findViewByName(context,
                "textView1", headerView);
        textView1.setText(ResourceUtils.getStringId(context,
                "mall_left_title_for_bookstore_text"));

        TextView textView2 = (TextView) ResourceUtils.findViewByName(context,
                "textView2", headerView);
        textView2.setText(title);

        View rightButton = ResourceUtils.findViewByName(context, "button2",
                headerView);
        // INVISIBLE rather than GONE hides the right button and the divider while keeping their
        // space in the title layout.
        rightButton.setVisibility(View.INVISIBLE);
        View lineView = ResourceUtils.findViewByName(context, "view2",
                headerView);
        lineView.setVisibility(View.INVISIBLE);

        // The header is both shown by the host and pushed onto the page's stack, so onBackPressed
        // can pop it and show the previous header through peekView.
        viewPagerController.getHost().setHeaderView(headerView);
        viewPagerController.pushView(headerView);
    }

    private void initListView() {
        // listView2 must exist in the inflated layout, since every later list call uses this field
        // without a fresh lookup.
        listView = (SaveStatListView) ResourceUtils.findViewByName(context,
                "listView2", this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
        listView.setOnScrollListener(scrollListener);
        listView.setSelector(ResourceUtils.getColorId(context, "translucent"));
    }

    private void startLoading() {
        initHeader();

        // Registered before the first load is requested, so the callback is in place when the
        // result comes back.
        SubscribeManager.getInstance().registerCallback(dataListener);

        // With saved arguments, bind has already restored the list position and next-page URL, and
        // the adapter shows the cached cursor, so neither a first-page request nor the progress
        // indicator is started.
        if (arguments == null) {
            showProgress();
            loadTaskId = SubscribeManager.getInstance().loadCategory(
                    categoryId);
        }
    }

    /**
     * Example: a nextPageUrl of null or "", or a loadTaskId of 7, means nothing happens. Only a
     * non-empty URL with loadTaskId -1 starts a request, and the id it returns then blocks further
     * calls.
     */
    final void loadNextPage() {
        if (!TextUtils.isEmpty(nextPageUrl) && loadTaskId == -1) {
            adapter.attachList(listView);
            loadTaskId = SubscribeManager.getInstance().loadNextPage(
                    nextPageUrl, categoryId);

            Log.d("TAG", "mNextPageUrl:" + nextPageUrl);
            Log.d("TAG", "mGetMoreTask:" + loadTaskId);
        }
    }

    // Picks the column counts for landscape and portrait from the screen size
    private void updateColumns() {
        int size = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Example: a SCREENLAYOUT_SIZE_LARGE tablet gets 3 columns in landscape and 2 in portrait.
        // Normal and small screens get 1 and 1, and any other size, such as xlarge or undefined,
        // falls to the last branch with 3 and 2.
        if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            landscapeColumns = 3;
            portraitColumns = 2;
        } else if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            landscapeColumns = 1;
            portraitColumns = 1;
        } else if (size == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            landscapeColumns = 1;
            portraitColumns = 1;
        } else {
            landscapeColumns = 3;
            portraitColumns = 2;
        }
    }

    private int getColumnCount() {
        // An orientation that is neither landscape nor portrait, such as undefined, keeps this
        // landscape default. Example: a large screen in portrait returns portraitColumns, which is
        // 2.
        int columns = landscapeColumns;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = landscapeColumns;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = portraitColumns;
        }
        return columns;
    }

    @Override
    public void onPageReset() {
        super.onPageReset();
        // After the base reset, every resource this view holds is released.
        releaseResources();
    }

    /**
     * A non-null subscribe wins over recommendCategory for id and title. If both are null,
     * categoryId and title keep their previous values.
     */
    public void bind(BasePage vp, SubCenterCategory recommendCategory,
            Subscribe subscribe) {
        this.viewPagerController = vp;

        this.recommendCategory = recommendCategory;
        if (subscribe != null) {
            categoryId = subscribe.getLink();
            title = subscribe.getTitle();
        } else if (recommendCategory != null) {
            categoryId = recommendCategory.getUrl();
            title = recommendCategory.getName();
        }

        // The cursor is queried on every bind. The adapter, its click listener and the topic
        // header are only created on the first bind, while adapter is still null.
        cursor = SubscribeCache.queryByUrlHash(categoryId);
        if (adapter == null) {
            adapter = new BookListAdapter(context, getColumnCount(), cursor,
                    false);
            adapter.setClickListener(itemClickListener);

            // The topic header is added before setAdapter, as ListView requires for header views
            // on older Android releases.
            if (subscribe != null) {
                addTopicHeader(subscribe.getTitle(), subscribe.getContent());
            }

            listView.setAdapter(adapter);
        }

        // Saved state is applied after the adapter is set, so the restored position refers to its
        // rows. nextPageUrl is restored so paging continues where it stopped.
        if (arguments != null) {
            listView.onRestoreInstanceState(arguments
                    .getParcelable(KEY_LIST_STATE));
            nextPageUrl = arguments.getString(KEY_NEXT_URL);
        }

        startLoading();
    }

    public void addTopicHeader(String title, String brief) {
        // Both title and brief must be non-empty; if either is missing, no header is added.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(brief))
            return;
        LayoutInflater inflater = LayoutInflater.from(context);
        BookTopicCell topicHeader = (BookTopicCell) inflater.inflate(ResourceUtils
                .getLayoutId(context, "book_topic_cell"), null);
        topicHeader.bind(null, title, brief);
        topicHeader.setImageVisible(false);
        topicHeader.setBackgroundResource(ResourceUtils.getDrawableId(context,
                "tile_zhuanti_head_bg"));
        // Integer.MAX_VALUE lifts the line limits, so the full title and brief are shown.
        topicHeader.setTitleMaxLines(Integer.MAX_VALUE);
        topicHeader.setPromptMaxLines(Integer.MAX_VALUE);
        listView.addHeaderView(topicHeader);
    }

    @Override
    public boolean handleConfigurationChange(Configuration newConfig) {
        // Saves the list position and applies the new column count to the current adapter before
        // it is replaced below.
        Parcelable listState = listView.onSaveInstanceState();
        if (listView != null) {
            adapter.setColumns(getColumnCount());
            listView.setAdapter(adapter);
        }

        // Rebuilds the adapter for the new column count, keeping the same cursor and "has more"
        // flag. The scroll state is saved before setAdapter and restored after, so the position
        // survives the reflow.
        adapter.setClickListener(null);
        adapter = new BookListAdapter(context, getColumnCount(), adapter.getCursor(), adapter.isHasMore());
        adapter.setClickListener(itemClickListener);

        listView.setAdapter(adapter);
        listView.onRestoreInstanceState(listState);

        // The base class then handles the change and supplies the return value.
        return super.handleConfigurationChange(newConfig);
    }

    @Override
    protected boolean onBackPressed() {
        boolean handled = false;
        // When visible, this view pops its header, removes and releases itself, and lets a
        // BookRecommendViewHd parent run its own back handling to clear its sub view record. The
        // parent must be a ViewGroup.
        if (getVisibility() == View.VISIBLE) {
            if (viewPagerController != null) {
                viewPagerController.popView();
                if (viewPagerController.getHost() != null) {
                    viewPagerController.getHost().setHeaderView(
                            viewPagerController.peekView());
                }
            }
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
            // Released only after removal, so the listener, cursor and adapter are dropped once
            // the view is off screen.
            releaseResources();
            if (parent instanceof BookRecommendViewHd) {
                BookRecommendViewHd recommend = (BookRecommendViewHd) parent;
                recommend.onBackPressed();
            }
            handled = true;
        } else {
            // When hidden, back handling is left to the base class.
            handled = super.onBackPressed();
        }
        return handled;
    }

    public void releaseResources() {
        // The callback is unregistered first, so SubscribeManager stops delivering results to this
        // view before its fields are nulled.
        if (dataListener != null) {
            SubscribeManager.getInstance().unregisterCallback(dataListener);
            dataListener = null;
        }

        if (listView != null) {
            listView = null;
        }

        scrollListener = null;
        itemClickListener = null;

        // Only a cursor that is still open is closed and dropped; an already closed one stays
        // referenced.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        categoryId = null;
        nextPageUrl = null;
        // With context and viewPagerController null, a later initHeader call returns at once.
        context = null;
        this.viewPagerController = null;
        recommendCategory = null;
    }

    @Override
    public Bundle saveState() {
        // nextPageUrl is always written, even when null. The list position is written only when
        // the list exists and is visible. bind reads both back under the same keys.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NEXT_URL, nextPageUrl);
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            bundle.putParcelable(KEY_LIST_STATE, listView.onSaveInstanceState());
        }
        return bundle;
    }

    @Override
    protected void onFinishInflate() {
        // Runs before bind can be called, so listView and the column counts are ready for bind's
        // getColumnCount and setAdapter calls.
        initListView();
        updateColumns();
    }

}
