/*
 * Shows one category's subscriptions as a paged list that can nest further category views inside
 * itself. bindCategory starts a private looper thread with its handler, registers the subscribe
 * callback and sends the first category request. The reload and load tasks posted to workHandler
 * work off the main thread, and postOnUi hands work back to it. Scrolling to the end, when a
 * next-page key exists and no request is pending, adds a loading footer and requests more. Back
 * press pops the title bar that addTitleBar pushed and removes this view from a parent of the same
 * kind or an InfoBoutiqueView.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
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
import com.netease.pris.mall.view.adapter.InfoCategorysAdapter;
import com.netease.pris.mall.view.adapter.OnItemClickListener;
import com.netease.pris.mall.view.adapter.OnItemLongClickListener;
import com.netease.pris.util.ResourceUtils;

import java.util.HashSet;
import java.util.LinkedList;

public class InfoCategorysView extends ViewpagerBaseView implements AbsListView.OnScrollListener, OnItemClickListener, OnItemLongClickListener
{
    private LayoutInflater      inflater;
    /**
     * Position just past the last visible data row; onScroll sets it and onScrollStateChanged
     * compares it with the adapter count.
     */
    int                         visibleIndex;
    private BasePage          pager;
    LinkedList                  addedSubIds;
    LooperHandler               workHandler;
    /**
     * Key for the next page; while it is empty, reaching the end of the list requests nothing.
     */
    String                      nextPageKey     = null;
    private Handler             handler;
    private String              title;
    String                      categoryName;
    HashSet                     subscribedIds   = new HashSet();
    private LooperThread     queryHelper;
    private FeedType            dataSource;
    private PrisCallback subscribeListener = new InfoCategorysSubsListener(this);
    InfoCategorysAdapter        adapter;
    private boolean               showTitle;
    Cursor              cursor;
    View                        footerView;
    /**
     * Id of the outstanding category or load-more request; onScrollStateChanged sends a new one
     * only while this is -1.
     */
    int                         requestId;

    public InfoCategorysView(Context context)
    {
        super(context);
        init(context);
    }

    public InfoCategorysView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors. The handler is bound to the main looper so that postOnUi runs
     * tasks on the UI thread.
     */
    private void init(Context context)
    {
        handler = new Handler(context.getMainLooper());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addedSubIds = new LinkedList();
    }

    /**
     * Drops the task once onPageReset has cleared the handler.
     */
    void postOnUi(Runnable r)
    {
        if (handler != null)
            handler.post(r);
    }

    /**
     * Builds a title bar with a visible left button and text, and hides the other two controls. It
     * then makes the bar the pager header and pushes it on the pager's stack, where onBackPressed
     * pops it again. The text comes from the title field, not the parameter. Nothing happens
     * without a pager.
     */
    private void addTitleBar(String title)
    {
        if (pager != null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_title"), null);
            ResourceUtils.findViewByName(context, "leftbutton", v).setVisibility(View.VISIBLE);
            ResourceUtils.findViewByName(context, "leftbutton", v).setOnClickListener(new InfoCategorysClickListener(this));

            ResourceUtils.findViewByName(context, "leftview", v).setVisibility(View.VISIBLE);
            TextView categoryTextView = (TextView) ResourceUtils.findViewByName(context, "textView1", v);
            categoryTextView.setText(this.title);

            ResourceUtils.findViewByName(context, "button1", v).setVisibility(View.GONE);
            ResourceUtils.findViewByName(context, "view1", v).setVisibility(View.GONE);
            pager.getHost().setHeaderView(v);
            pager.pushView(v);
        }
    }

    /**
     * Finds the item's wait indicator by an AdapterItemInfo tag keyed by the uid plus "wait". It
     * shows the indicator only if it is not already shown and always hides it when show is false.
     */
    void setWaitVisible(String key, boolean show)
    {
        AdapterItemInfo aii = new AdapterItemInfo();
        aii.key = key + "wait";
        View wait = listView.findViewWithTag(aii);
        if (wait != null)
        {
            if (show && !wait.isShown())
            {
                wait.setVisibility(View.VISIBLE);
            }
            else if (!show)
            {
                wait.setVisibility(View.GONE);
            }
        }
    }

    void setWaitVisibleByTag(String tag, boolean show)
    {
        AdapterItemInfo aii = new AdapterItemInfo();
        aii.key = tag;
        View v = listView.findViewWithTag(aii);
        if (v != null)
        {
            if (show && !v.isShown())
            {
                v.setVisibility(View.VISIBLE);
            }
            else if (!show)
            {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * workHandler runs on queryHelper's looper, not the main thread, and exists only after
     * bindCategory.
     */
    final void reloadData()
    {
        workHandler.post(new InfoCategorysReloadTask(this));
    }

    /**
     * Removes the loading footer added by onScrollStateChanged and posts the load task to the
     * worker looper, so bindCategory must already have run.
     */
    final void hideFooter()
    {
        listView.setFooterDividersEnabled(false);
        listView.removeFooterView(footerView);
        workHandler.post(new InfoCategorysLoadTask(this));
    }

    /**
     * Closes the adapter and cursor, drops pending main-thread tasks and nulls the handler, then
     * quits the worker looper. Any later postOnUi call does nothing.
     */
    @Override
    public void onPageReset()
    {
        super.onPageReset();
        SubscribeManager.getInstance().removeCallback(subscribeListener);
        if (adapter != null)
        {
            adapter.close();
        }
        if (cursor != null)
        {
            if (!cursor.isClosed())
            {
                cursor.close();
            }
            cursor = null;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (queryHelper != null)
        {
            queryHelper.quit();
            queryHelper = null;
        }

        if( subscribedIds != null )
        {
            subscribedIds.clear();
            subscribedIds = null;
        }
    }

    /**
     * A displayable entry opens a nested category view for its link inside this one, passing false
     * for showTitle so that the nested view adds its own title bar. Any other entry opens the
     * details screen.
     */
    @Override
    public void onItemClick(View view, Subscribe sub)
    {
        if (sub != null)
        {
            if (sub.isDisplayable())
            {
                View mgr = inflater.inflate(ResourceUtils.getLayoutId(context, "info_category"), null);
                ((InfoCategorysView) mgr)
                        .bindCategory(pager, sub.getLink(), sub.getAccountTypeValue(), sub.getTitle(), false);
                addView(mgr);
            }
            else if (sub != null)
            {
                Navigation.openSubscribeDetails(context, sub, false);
            }
        }
    }

    /**
     * Must run before reloadData or hideFooter, since it creates queryHelper and workHandler. The
     * title bar is added only when showTitle is false. The callback is registered before the
     * request is sent, and the returned id is kept in requestId.
     */
    public void bindCategory(BasePage pager, String category, FeedType dataSource, String title, boolean showTitle)
    {
        this.pager = pager;
        this.categoryName = category;
        this.dataSource = dataSource;
        this.title = title;
        this.showTitle = showTitle;
        subscribedIds.clear();
        if (!showTitle)
        {
            addTitleBar(title != null ? title : "");
        }

        queryHelper = new LooperThread("query_info_categorys");
        workHandler = new LooperHandler(queryHelper.getLooper());

        SubscribeManager.getInstance().addCallback(subscribeListener);
        requestId = SubscribeManager.getInstance().requestCategory(categoryName);
    }

    /**
     * Handles the add-subscription button: the button hides, the uid joins subscribedIds, the wait
     * indicator shows and the subscribe request id is kept.
     */
    @Override
    public void onItemLongClick(View v, Subscribe subscribe)
    {
        if (v.getId() == ResourceUtils.getViewId(context, "sub_addsubs") && subscribe != null)
        {
            v.setVisibility(View.GONE);
            subscribedIds.add(subscribe.getUid());
            setWaitVisible(subscribe.getUid(), true);
            int id = SubscribeManager.getInstance().subscribe(subscribe);
            addedSubIds.add(id);
        }
    }

    /**
     * While this view is visible, pops the pager's top view and makes the new top its header. It
     * then removes this view from its parent when that parent is an InfoCategorysView or
     * InfoBoutiqueView, consuming the press. Otherwise, or when hidden, the base class decides.
     */
    @Override
    protected boolean onBackPressed()
    {
        if( getVisibility() == View.VISIBLE)
        {
            View child = this;
            if( pager != null )
            {
                pager.popView();
               View target = pager.peekView();
                if( pager.getHost() != null )
                {
                    pager.getHost().setHeaderView(target);
                }
            }
            ViewGroup parent = (ViewGroup)child.getParent();
            
            if( parent != null )
            {
                if( parent instanceof InfoCategorysView || parent instanceof InfoBoutiqueView )
                {
                    parent.removeView(child);
                    return true;
                }
            }
        }
        return super.onBackPressed();
    }

    /**
     * The footer is inflated once, with its progress row visible and the load-more text set; it is
     * added to the list only when a next page is requested.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        listView = (SaveStatListView) ResourceUtils.findViewByName(context, "info_category", this);
        footerView = inflater.inflate(ResourceUtils.getLayoutId(context, "foot_loading"), null);
        LinearLayout ll = (LinearLayout) ResourceUtils.findViewByName(context, "foot_linear_progress", footerView);
        ll.setVisibility(View.VISIBLE);
        TextView tv = (TextView) ResourceUtils.findViewByName(context, "foot_text", footerView);
        tv.setText(ResourceUtils.getString(context, "list_view_load_more_text"));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: first visible 5, 4 visible and 1 header give 8, the index just past the last
        // visible data row.
        visibleIndex = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The header terms cancel, so visibleCount equals the adapter's count; the end is reached
        // when visibleIndex equals it, e.g. 8 rows with the last one on screen.
        int visibleCount = this.adapter.getCount() - listView.getHeaderViewsCount() + listView.getHeaderViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleIndex == visibleCount)
        {
            // Adds the footer, sends requestMore with the stored key, and marks the request as
            // pending through requestId.
            if (!TextUtils.isEmpty(nextPageKey) && requestId == -1)
            {
                listView.setFooterDividersEnabled(true);
                listView.addFooterView(footerView);
                requestId = SubscribeManager.getInstance().requestMore(nextPageKey, categoryName);
                showProgress();
            }
        }
    }
}
