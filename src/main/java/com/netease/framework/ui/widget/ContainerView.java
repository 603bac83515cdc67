/*
 * Abstract tabbed container. A subclass locates a ViewPager and a tab group, and setupViews lays
 * them out in this RelativeLayout with the pager above the group pinned to the bottom. Pages come
 * back from a saved Bundle that saveState writes as parallel lists of per-page state and
 * categories plus the current tab. When no usable saved state exists, the view instead registers a
 * SubscribeManager callback on attach. setupViews turns on key and configuration listening for the
 * page at the start tab. Detaching releases the pages and drops the lists, listeners and callback.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.viewpager.PageAdapter;
import com.netease.framework.ui.viewpager.PageItem;
import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ContainerView extends RelativeLayout {

    public static final String BOOKSTORE_TYPE = "bookstore";

    public static final String INFO_TYPE = "info";

    protected static final String CURRENT_TAB_KEY = "ContainerInt.CurrentTab";

    /**
     * Bundle key for the per-page state list; LIST_SUB_KEY holds the category list in the same
     * order.
     */
    private static final String LIST_KEY = "ContainerBundle.ListKey";

    private static final String LIST_SUB_KEY = "ContainerBundle.ListSub";

    /**
     * Read from SubscribeManager for this container's type on attach, when pages must be fetched
     * instead of restored.
     */
    int defaultTab;

    protected List      cachedItems      = new ArrayList();

    protected List      secondaryItems   = new ArrayList();

    /**
     * One PageItem per pager position; saveState writes one entry for each item, in this order.
     */
    protected List      pageItems        = new ArrayList();

    protected ViewHost  host             = null;

    public ViewPager    pager            = null;

    protected CustomRadioGroup      tabGroup         = null;

    /**
     * Compared with BOOKSTORE_TYPE; any other value, including INFO_TYPE, selects the info default
     * tab.
     */
    String              containerType    = null;

    /**
     * Registered with SubscribeManager on attach when saved state is absent or unusable, and
     * removed on detach.
     */
    PrisCallback dataListener     = new ContainerDataCallback(this);

    int                 pendingTab       = -1;
    
    /**
     * Both listeners hold this container; onDetachedFromWindow nulls them and detaches the tab
     * listener from tabGroup.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener = new ContainerPageChangeListener(this);

    protected RadioGroupListener tabListener = new ContainerTabListener(this);

    /**
     * Bundle from an earlier saveState. It decides the restore path on attach and the starting tab
     * in setupViews.
     */
    protected Bundle    savedState       = null;

    public ContainerView(Context context, String type) {
        super(context);
        containerType = type;
    }

    public abstract ViewGroup findGroup(Object param);

    public abstract ViewPager findPager(Object param);

    public ViewHost getHost() {
        return host;
    }

    
    public abstract void onViewsCreated(ViewPager viewPager,  ViewGroup group);

    public void setHost(ViewHost host) {
        this.host = host;
    }

    final void setupViews(Object param) {
        // Subclasses hook in through findPager, findGroup and onViewsCreated. If either lookup
        // returns null, nothing is added.
        ViewPager viewPager = findPager(param);
        ViewGroup container = findGroup(param);
        if (viewPager == null || container == null) {
            return;
        }
        int index = 0;
        // With no saved state the start index is 0.
        if (savedState != null) {
            index = savedState.getInt(CURRENT_TAB_KEY, 0);
        }

        viewPager.setCurrentItem(index);

        PageAdapter adapter = (PageAdapter) viewPager.getAdapter();

        // If the pager has an adapter, the start index must lie within its count, because getPage
        // returns null outside that range.
        if (adapter != null) {
            adapter.getPage(index).setKeyListening(true);
            adapter.getPage(index).setConfigListening(true);
        }
        
        onViewsCreated(viewPager, container);
        
        // The ABOVE rule below refers to the group's id, so the two numbers must change together.
        viewPager.setId(0x10001010);
        container.setId(0x10001020);

        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, 0x10001020);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The pager fills the width from the top down to the group, and the group is pinned to the
        // bottom.
        addView(viewPager, lp);
        lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(container, lp);
    }

    public void setSavedState(Bundle state) {
        savedState = state;

    }

    /**
     * Builds two lists of equal length, in pager order, holding one state Bundle and one category
     * per page item. A page whose view lacks ViewpagerCallback contributes null. For example,
     * three pages with the second one shown give lists of size 3 and a current tab of 1. Without a
     * pager no tab is stored, and setupViews then falls back to 0.
     */
    public Bundle saveState() {
        Bundle state = new Bundle();
        ArrayList<Bundle> arrayList = new ArrayList<Bundle>();
        ArrayList<SubCenterCategory> categoryList = new ArrayList<SubCenterCategory>();
        for (int i = 0; i < pageItems.size(); i++) {
            PageItem item = (PageItem) pageItems.get(i);
            arrayList.add(item.page.saveState());
            categoryList.add(item.category);
        }
        state.putParcelableArrayList(LIST_KEY, arrayList);
        state.putParcelableArrayList(LIST_SUB_KEY, categoryList);

        if (pager != null) {
            state.putInt(CURRENT_TAB_KEY, pager.getCurrentItem());
        }
        return state;
    }

    /**
     * Only forwards to the adapter, whose clearResources logs.
     */
    public void clearResources() {
        Logger.log("ContainerView", "clearRes");
        if (pager != null) {
            PageAdapter adapter = (PageAdapter) pager.getAdapter();
            if (adapter != null) {
                adapter.clearResources();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The restore path needs both lists present and of equal length. For example, three states
        // and three categories become three PageItems passed to setupViews as its param. Any
        // mismatch is handled the same as having no saved state.
        if (savedState != null) {
            ArrayList<Bundle> arrayList = savedState.getParcelableArrayList(LIST_KEY);
            ArrayList<SubCenterCategory> categories = savedState
                    .getParcelableArrayList(ContainerView.LIST_SUB_KEY);
            if (arrayList != null && categories != null && arrayList.size() == categories.size()) {
                PageItem[] params = new PageItem[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    PageItem item = new PageItem();
                    item.state = arrayList.get(i);
                    item.category = categories.get(i);
                    params[i] = item;
                }
                setupViews(params);
            } else {
                // The callback is registered before the default tab is read, and
                // onDetachedFromWindow removes it.
                SubscribeManager.getInstance().addCallback(dataListener);
                if (containerType.equals(BOOKSTORE_TYPE)) {
                    defaultTab = SubscribeManager.getInstance().getBookstoreDefaultTab();
                } else {
                    defaultTab = SubscribeManager.getInstance().getInfoDefaultTab();
                }
            }
        } else {
            SubscribeManager.getInstance().addCallback(dataListener);
            if (containerType.equals(BOOKSTORE_TYPE)) {
                defaultTab = SubscribeManager.getInstance().getBookstoreDefaultTab();
            } else {
                defaultTab = SubscribeManager.getInstance().getInfoDefaultTab();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.log("ContainerView", "onDetachedFromWindow");
        if (pageItems != null) {

            // Each page is detached from its host and released before the lists are cleared, so
            // its receivers are unregistered and its view is dropped.
            for (Iterator iterator = pageItems.iterator(); iterator.hasNext();) {
                PageItem item = (PageItem) iterator.next();
                BasePage page = item.page;
                if (page == null)
                    return;
                page.setHost(null);
                page.release();

            }
            pageItems.clear();
            pageItems = null;
        }
        if (cachedItems != null) {
            cachedItems.clear();
            cachedItems = null;
        }

        if (secondaryItems != null) {
            secondaryItems.clear();
            secondaryItems = null;
        }

        // Nulling the pager, listeners and host keeps the detached container from holding on to
        // pages or callbacks.
        if (pager != null) {
            pager.setOnPageChangeListener(null);
            pager =null;
        }

        pageChangeListener = null;
        
        if (tabGroup != null) {
            tabGroup.setRadioGroupListener((RadioGroupListener) null);
            tabGroup = null;
        }

        host = null;
        tabListener = null;
        // A container detached before its categories arrived is still registered for them.
        SubscribeManager.getInstance().removeCallback(dataListener);
        dataListener = null;
        savedState = null;
        
        // The superclass call comes last, after this container has dropped its own references.
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Acts only when the view becomes visible. After checking the index against the adapter
        // count and checking for a null page, it marks the pager's current page as selected.
        // BasePage's own setSelected does nothing, so the effect comes from a subclass.
        if (visibility == View.VISIBLE && pager != null) {
            PageAdapter adapter = (PageAdapter) pager.getAdapter();

            int index = pager.getCurrentItem();
            if (index < 0 || index >= adapter.getCount()) {
                return;
            }
            BasePage page = adapter.getPage(index);
            if (page == null) {
                return;
            }

            page.setSelected(true);
        }
    }

}
