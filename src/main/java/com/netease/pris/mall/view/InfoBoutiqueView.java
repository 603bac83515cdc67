/*
 * Shows a storefront page: a list with an optional banner header and a row of category tabs, each
 * tab backed by its own adapter built from a cursor. setPagerData splits the category's children
 * into the banner header and tab names. showCurrentAdapter then either shows a cached adapter or
 * sends a category request, recording the request id against the tab index in requestPositions.
 * Replies reach loadAdapter, which replaces that tab's adapter and attaches it only if the tab is
 * still current. Tapping an entry either opens subscription details or pushes a nested category
 * view inside this one; onPageReset tears everything down.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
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
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.mall.view.adapter.InfoBoutiqueAdapter;
import com.netease.pris.mall.view.adapter.OnSubscribeActionListener;
import com.netease.pris.mall.view.adapter.OnSubscribeClickListener2;
import com.netease.pris.mall.widget.BannerView;
import com.netease.pris.mall.widget.OnIndexSelectedListener;
import com.netease.pris.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InfoBoutiqueView extends ViewpagerBaseView implements OnSubscribeClickListener2, OnSubscribeActionListener
{
    /**
     * Bundle keys written by saveState and read back from arguments by addCategoryTabs and
     * loadAdapter.
     */
    private static final String CURRENT_ITEM_KEY = "Boutique_Current_Item";
    private static final String LIST_STATE_KEY   = "Boutique_List_State";
    Context            viewContext;
    BannerView         bannerView;
    private LinearLayout headerLayout;
    private TextView     noContentView;
    private BasePage viewPager;

    private final String logTag              = "InfoBoutiqueView";
    int              currentIndex;
    /**
     * Id of the latest request sent by showCurrentAdapter or loadMore; -1 until the first one is
     * sent.
     */
    int                pendingRequestId      = -1;

    /**
     * Uids the user has asked to subscribe to from this page; the same set instance is handed to
     * every adapter this view builds.
     */
    HashSet              subscribedIds         = new HashSet();
    private String     headerTitle           = null;
    /**
     * Request ids returned by SubscribeManager.subscribe, appended in click order.
     */
    LinkedList         addedSubIds;
    // 书城分类列表
    CustomRadioGroup   tabGroup              = null;
    // 书城分类数据源
    SparseArray        adapters              = null;
    // 请求位置队列
    Map     requestPositions      = new HashMap();
    /**
     * Per-tab strings keyed by tab index. A missing or empty entry hides that adapter's footer and
     * makes loadMore return early; a present entry is passed as the first argument of requestMore.
     */
    SparseArray        categoryTitles;
    // 是否有banner
    boolean            hasBanner             = false;

    /**
     * Set once the first adapter for the current tab is shown, so the banner is bound at most
     * once.
     */
    private boolean    initialized           = false;
    // 订阅结果监听
    private PrisCallback subscribeListener = new InfoBoutiqueSubsListener(this);

    public InfoBoutiqueView(Context context)
    {
        super(context);
        viewContext = context;
    }

    public InfoBoutiqueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewContext = context;
    }

    public InfoBoutiqueView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        viewContext = context;
    }

    /**
     * Expects onFinishInflate to have already created listView, bannerView and noContentView,
     * because initData adds them as headers or shows them. detailInfoUrl is not used here.
     */
    public void setPagerData(BasePage pager, SubCenterCategory item, String detailInfoUrl)
    {
        super.setPagerData(pager, item);
        viewPager=pager;
        initData();
    }

    /**
     * Finds the item's wait indicator by tag: an AdapterItemInfo whose key is the uid plus "wait",
     * the same uid onSubscribeClick passes in. Showing skips a view that is already shown; hiding
     * always sets GONE. Nothing happens if no matching view is currently in the list.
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

    /**
     * Columns per row from screen size and orientation. Small or normal screens get 1 in either
     * orientation; larger screens get 3 in landscape and 2 otherwise, so a large tablet turned
     * sideways shows 3 columns.
     */
    private int getColumnCount()
    {
        int col = 2;
        Configuration config = viewContext.getResources().getConfiguration();
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            col = 1;
        }
        else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            col = 3;
        }
        return col;
    }

    /**
     * Builds the tab group and restores the last selected tab from arguments, defaulting to 0 when
     * there are none. It then adds the group as a list header after any banner header added
     * earlier in initCategories.
     */
    private void addCategoryTabs(List tabs)
    {
        tabGroup = BaseContainerView.createBookTypeGroup(viewContext, tabs);
        currentIndex = 0;
        if (arguments != null)
        {
            currentIndex = arguments.getInt(CURRENT_ITEM_KEY);
        }

        tabGroup.setRadioGroupListener(new BoutiqueSelectionListener(this));
        tabGroup.setCheckedIndex(currentIndex);
        LayoutInflater inflater = (LayoutInflater) this.viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(ResourceUtils.getLayoutId(viewContext, "bookstore_category_head"), null);
        LinearLayout head=(LinearLayout) ResourceUtils.findViewByName(viewContext, "head_content", ll);
        head.addView(tabGroup);
        listView.addHeaderView(ll);
    }

    /**
     * Same lookup and show/hide rule as setWaitVisible, but with the caller's full tag instead of
     * the uid plus "wait".
     */
    final void setWaitVisibleByTag(String tag, boolean show)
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
     * Registers the subscribe callback and creates the per-tab collections before initCategories
     * builds the headers and selects a tab.
     */
    private void initData()
    {
        SubscribeManager.getInstance().addCallback(subscribeListener);
        addedSubIds = new LinkedList();
        adapters = new SparseArray();
        categoryTitles = new SparseArray();
        initCategories();
    }

    /**
     * Installs a new adapter for tab index over data, closing any previous adapter for that tab
     * first. The adapter is stored even if the user has moved to another tab, so switching back
     * lets showCurrentAdapter show it without a new request. Only when index equals currentIndex
     * is it attached to the list, with the saved scroll state reapplied if the saved tab is this
     * one.
     */
    synchronized void loadAdapter(int index, Cursor data)
    {
        Integer current = currentIndex;
        if (adapters != null)
        {
            InfoBoutiqueAdapter adapter = (InfoBoutiqueAdapter) adapters.get(index);
            if (adapter != null)
            {
                adapter.close();
                adapters.remove(index);
            }

            // The column count is read now, so an adapter keeps it until handleConfigurationChange
            // rebuilds the adapter.
            int col = getColumnCount();
            adapter = new InfoBoutiqueAdapter(subscribedIds, InfoBoutiqueView.this.getContext(), ResourceUtils.getLayoutId(viewContext,"mall_list_item_bg_layout"),
                    ResourceUtils.getLayoutId(viewContext,"info_boutique_item_layout"), col, data);
            if (categoryTitles != null)
            {
                String title = (String) categoryTitles.get(index);
                if (title == null || TextUtils.isEmpty(title))
                {
                    adapter.setShowFooter(false);
                }
            }
            adapter.setItemListener(InfoBoutiqueView.this);
            adapter.setSubscribeListener(InfoBoutiqueView.this);
            adapters.put(index, adapter);
            // Runs for every loaded tab, current or not, ending the progress shown by
            // onFinishInflate or showCurrentAdapter.
            hideProgress();
            if (current.equals(index))
            {
                listView.setAdapter(adapter);
                if (arguments != null && Integer.valueOf(arguments.getInt(CURRENT_ITEM_KEY)).equals(index))
                {
                    listView.onRestoreInstanceState(arguments.getParcelable(LIST_STATE_KEY));
                }
                // The banner is bound only for the first adapter shown, and only when
                // initCategories found a banner child.
                if (!initialized)
                {
                    if (headerTitle != null)
                    {
                        bannerView.bind(headerTitle);
                    }
                    initialized = true;
                }
            }
        }
    }

    /**
     * Drops every reference this view holds: pending request positions, the subscribe callback,
     * all adapters (each closed first), tabs, titles, banner and list listeners, and the saved
     * arguments. Afterwards the fields used by loadAdapter, loadMore and showCurrentAdapter are
     * null.
     */
    private synchronized void release()
    {
        requestPositions.clear();
        SubscribeManager.getInstance().removeCallback(subscribeListener);
        subscribeListener=null;
        if (adapters != null)
        {
            InfoBoutiqueAdapter adapter = null;
            for (int i = 0; i < adapters.size(); ++i)
            {
                adapter = (InfoBoutiqueAdapter) adapters.valueAt(i);
                if (adapter != null)
                {
                    adapter.close();
                }
            }
            adapters.clear();
            adapters = null;
        }
        if (tabGroup != null)
        {
            tabGroup.setRadioGroupListener((RadioGroupListener) null);
            tabGroup = null;
        }
        if (categoryTitles != null)
        {
            categoryTitles.clear();
            categoryTitles = null;
        }

        if (addedSubIds != null)
        {
            addedSubIds.clear();
            addedSubIds = null;
        }
        if (bannerView != null)
        {
            bannerView.setListener((OnIndexSelectedListener) null);
            bannerView = null;
        }
        if (listView != null)
        {
            listView.setOnScrollListener(null);
            listView = null;
        }
        scrollListener = null;
        noContentView = null;
        arguments = null;

        if (subscribedIds != null)
        {
            subscribedIds.clear();
            subscribedIds = null;
        }
    }

    /**
     * Splits the category's children. Each banner child adds bannerView as a list header and keeps
     * its URL for binding later; every other child becomes a tab name, in order. With no children
     * the no-content view is shown and no tabs are created.
     */
    private void initCategories()
    {
        SubCenterCategory cats[] = null;
        if (category != null)
        {
            cats = category.getChildren();
        }

        if (cats != null)
        {
            List tabs = new ArrayList();
            for (SubCenterCategory cat : cats)
            {
                if (cat.isBanner())
                {
                    listView.addHeaderView(bannerView);
                    // When several banner children exist, headerTitle keeps the URL of the last
                    // one seen.
                    headerTitle = cat.getUrl();
                    hasBanner = true;
                }
                else
                {
                    tabs.add(cat.getName());
                }
            }
            addCategoryTabs(tabs);
        }
        else
        {
            noContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the current tab's adapter if one is cached; otherwise maps the tab index to a child
     * index and requests that child's category. With a banner, tab indexes shift by one, so tab 0
     * requests child 1. An index outside the children, or one that lands on a banner child, sends
     * nothing.
     */
    final synchronized void showCurrentAdapter()
    {
        Integer current = currentIndex;
        InfoBoutiqueAdapter adapter = (InfoBoutiqueAdapter) adapters.get(current);
        if (adapter == null)
        {
            Logger.debug(logTag, "adapter == null");
            int i = current;
            // the banner entry is not a tab, so skip past it
            if (hasBanner)
            {
                i++;
            }
            if (i >= 0 && i < category.getChildren().length)
            {
                SubCenterCategory child = category.getChildren()[i];
                if (!child.isBanner())
                {
                    showProgress();
                    pendingRequestId = SubscribeManager.getInstance().requestCategory(child.getUrl());
                    // The reply is matched back to its tab through this map, and loadMore returns
                    // early while the tab appears here.
                    requestPositions.put(pendingRequestId, current);
                }
            }
        }
        else
        {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Requests the next page for the current tab. It returns early while a request for that tab is
     * still in requestPositions, or when the tab has no stored string. Otherwise it switches the
     * visible more row to its loading state and sends requestMore, using the same banner shift as
     * showCurrentAdapter.
     */
    final void loadMore()
    {
        int current = currentIndex;

        if (requestPositions.containsValue(current) || TextUtils.isEmpty((CharSequence) categoryTitles.get(current)))
        {
            return;
        }

        View moreView = findMoreView();
        if (moreView != null)
        {
            LinearLayout moreNow = (LinearLayout) moreView.findViewById(ResourceUtils.getViewId(viewContext, "linearLayout_get_more_now"));
            TextView getMore = (TextView) moreView.findViewById(ResourceUtils.getViewId(viewContext, "textView_get_more"));
            moreNow.setVisibility(View.VISIBLE);
            getMore.setVisibility(View.GONE);
        }

        int i = current;
        if (hasBanner)
        {
            i++;
        }
        if (i >= 0 && i < category.getChildren().length)
        {
            SubCenterCategory child = category.getChildren()[i];
            pendingRequestId = SubscribeManager
                    .getInstance().requestMore((String) categoryTitles.get(current), child.getUrl());
            requestPositions.put(pendingRequestId, current);
        }
    }

    /**
     * Looks only at the last on-screen row, and only when the list shows more children than
     * headers. That row is treated as a LinearLayout of BuckedEntryLayout cells. The first visible
     * cell whose more view is also visible supplies the result; otherwise the result is null.
     */
    final View findMoreView()
    {
        View view = null;
        if (listView.getHeaderViewsCount() < listView.getChildCount())
        {
            LinearLayout ll = (LinearLayout) listView.getChildAt(listView.getChildCount() - 1);
            for (int i = 0; i < ll.getChildCount(); i++)
            {
                BuckedEntryLayout bel = (BuckedEntryLayout) ll.getChildAt(i);
                if (bel.getVisibility() == View.VISIBLE)
                {
                    view = bel.findViewById(ResourceUtils.getViewId(viewContext, "more"));
                    if (view.getVisibility() == View.VISIBLE)
                    {
                        return view;
                    }
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public void onPageReset()
    {
        release();
    }

    /**
     * Acts only on the add-subscription button. The button is hidden, the uid joins subscribedIds,
     * the item's wait indicator is shown, and the subscribe request id is kept in addedSubIds.
     */
    @Override
    public void onSubscribeClick(View button, Subscribe subscribe)
    {
        if (button.getId() == ResourceUtils.getViewId(viewContext, "sub_addsubs") && subscribe != null)
        {
            button.setVisibility(View.GONE);
            subscribedIds.add(subscribe.getUid());
            setWaitVisible(subscribe.getUid(), true);
            int id = SubscribeManager.getInstance().subscribe(subscribe);
            addedSubIds.add(id);
        }
    }

    /**
     * Subscribable entries open the details screen. Otherwise, an entry with a link pushes a
     * nested view as a child of this view: a topic list when the category has its flag set, or
     * else a category view bound to the link, account type and title. An entry with neither does
     * nothing.
     */
    @Override
    public void onSubscribeAction(Subscribe subscribe)
    {
        if (subscribe != null)
        {
            if(subscribe.isSubscribable())
            {
                Navigation.openSubscribeDetails(viewContext, subscribe, false);
                return;
            }
            if (!TextUtils.isEmpty(subscribe.getLink()))
            {
                View target;
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (category.hasFlag())
                {
                    BookTopicList topics = (BookTopicList) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            ResourceUtils.getLayoutId(viewContext, "book_topic_list"), null);
                    topics.addTopicHeader(subscribe.getTitle(), subscribe.getContent());
                    topics.bindCategory(pagerData, this.category, subscribe.getLink());
                    target = topics;
                }
                else
                {
                    target = inflater.inflate(ResourceUtils.getLayoutId(viewContext, "info_category_hd"), null);
                    ((InfoCategorysViewHd) target).bindCategory(pagerData, subscribe.getLink(), subscribe.getAccountTypeValue(),
                            subscribe.getTitle(), false);
                }
                addView(target);
            }
        }
    }

    /**
     * Same routing as onSubscribeAction, but the subscribe argument is not checked for null here.
     */
    @Override
    public void onSubscribeUpdated(Subscribe subscribe)
    {
        if( subscribe.isSubscribable() ) 
        {
            Navigation.openSubscribeDetails(viewContext, subscribe, false);
            return;
        }
        if (!TextUtils.isEmpty(subscribe.getLink()))
        {
            View target;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (category.hasFlag())
            {
                BookTopicList topics = (BookTopicList) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        ResourceUtils.getLayoutId(viewContext, "book_topic_list"), null);
                topics.addTopicHeader(subscribe.getTitle(), subscribe.getContent());
                topics.bindCategory(pagerData, this.category, subscribe.getLink());
                target = topics;
            }
            else
            {
                target = inflater.inflate(ResourceUtils.getLayoutId(viewContext, "info_category_hd"), null);
                ((InfoCategorysViewHd) target).bindCategory(pagerData, subscribe.getLink(), subscribe.getAccountTypeValue(), subscribe.getTitle(),
                        false);
            }
            addView(target);
        }
    }

    /**
     * Rebuilds every cached adapter with the column count for the new configuration, reusing each
     * old adapter's cursor and detaching the old adapter's listeners first. Only the current tab's
     * adapter is reattached, with the list scroll state captured before the loop restored onto it.
     * Returns false in every case.
     */
    @Override
    public boolean handleConfigurationChange(Configuration newConfig)
    {
        if (adapters != null)
        {
            InfoBoutiqueAdapter adapter = null;
            Parcelable p = listView.onSaveInstanceState();
            for (int i = 0; i < adapters.size(); ++i)
            {
                int key = adapters.keyAt(i);
                adapter = (InfoBoutiqueAdapter) adapters.valueAt(i);
                int col = getColumnCount();
                adapter.setItemListener(null);
                adapter.setSubscribeListener(null);
                adapter = new InfoBoutiqueAdapter(subscribedIds, this.getContext(), ResourceUtils.getLayoutId(viewContext,"mall_list_item_bg_layout"), ResourceUtils.getLayoutId(viewContext,
                        "info_boutique_item_layout"), col, adapter.getCursor());
                if (categoryTitles != null)
                {
                    String title = (String) categoryTitles.get(key);
                    if (title == null || TextUtils.isEmpty(title))
                    {
                        adapter.setShowFooter(false);
                    }
                }
                adapter.setItemListener(InfoBoutiqueView.this);
                adapter.setSubscribeListener(InfoBoutiqueView.this);
                // Replacing an existing key keeps the SparseArray's size and key order, so the
                // index-based loop stays valid.
                adapters.put(key, adapter);
                if (key == currentIndex)
                {
                    listView.setAdapter(adapter);
                    listView.onRestoreInstanceState(p);
                }
            }
        }
        return false;
    }

    /**
     * Always stores the current tab, and stores the list scroll state only while the list is
     * visible; loadAdapter reapplies that state only to the saved tab.
     */
    @Override
    public Bundle saveState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(CURRENT_ITEM_KEY, currentIndex);
        if (listView != null && listView.getVisibility() == View.VISIBLE)
        {
            bundle.putParcelable(LIST_STATE_KEY, listView.onSaveInstanceState());
        }
        return bundle;
    }

    /**
     * Finds the list and wires the scroll listener. It creates the banner header, which is
     * attached later only if a banner child exists, and shows progress until loadAdapter hides it.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        listView = (SaveStatListView) ResourceUtils.findViewByName(viewContext, "info_boutique_list_view", this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(null);
        listView.setOnScrollListener(scrollListener);

        LayoutInflater inflater = (LayoutInflater) viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bannerView = (BannerView) inflater.inflate(ResourceUtils.getLayoutId(viewContext,"banner_layout"), null);
        bannerView.setViewPager(this);
        bannerView.setListener(new BoutiqueHeaderListener(this));
        noContentView = (TextView) ResourceUtils.findViewByName(viewContext, "info_boutique_no_content", this);
        showProgress();
    }

    /**
     * This field initializer runs during construction, before onFinishInflate reads it.
     */
    private AbsListView.OnScrollListener scrollListener = new InfoBoutiqueScrollListener(this);
}
