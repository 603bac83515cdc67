/*
 * Shows the tablet recommendation page: a list topped by a banner and a radio group with one tab
 * per non-banner child of the category. Each tab's entries are laid out in getColumnCount columns
 * by a SubCenterAdapter kept per tab. setPagerData runs refreshViews, where initBanner adds the
 * headers and bindAdapter picks or builds the adapter for currentItem. Saved arguments restore the
 * tab, the list position and an open BookRecommendMoreViewHd sub view, which calls onBackPressed
 * here after removing itself. handleConfigurationChange re-flows every cached adapter, and
 * releaseResources, run on page reset, drops them together with the banner and listeners.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.activity.util.Navigation;
import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.CustomRadioGroup;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.SubCenterAdapter;
import com.netease.pris.mall.widget.BannerView;
import com.netease.pris.mall.widget.OnIndexSelectedListener;
import com.netease.pris.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class BookRecommendViewHd extends ViewpagerBaseView {
    public static final String TAG = BookRecommendViewHd.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * Bundle keys written by saveState and read from arguments in addCategoryHeader, bindAdapter
     * and addSubView.
     */
    private static final String KEY_LIST_STATE = "Recommend_List_State";
    private static final String KEY_CURRENT_ITEM = "Recommend_Current_Item";
    private static final String KEY_SUB_ITEM = "Recommend_Sub_Item";
    private static final String KEY_SUB_VIEW = "Recommend_Sub_View";

    /**
     * Selected tab, counted among non-banner children only, so it is not an index into
     * getChildren().
     */
    int currentItem = 0;
    /**
     * Adapter position of the row whose sub view is open, or -1 when none is open.
     */
    int subItemIndex = -1;
    /**
     * Keyed by tab index (non-banner children only) and filled lazily by bindAdapter. It is null
     * after releaseResources.
     */
    private SparseArray adapterCache = null;
    private SubCenterAdapter adapter;
    BannerView bannerView;
    /**
     * Passed to each SubCenterAdapter that bindAdapter builds; releaseResources nulls it.
     */
    private View.OnClickListener itemClickListener = new RecommendClickListener(this);
    /**
     * The open sub view, typed as the base class; saveState asks it for its own bundle while it is
     * set.
     */
    private ViewpagerBaseView subView;

    /**
     * Set by updateColumns during onFinishInflate and read by getColumnCount when adapters are
     * built or re-flowed.
     */
    int landscapeColumns;
    int portraitColumns;

    public BookRecommendViewHd(Context context) {
        this(context, null);
    }

    public BookRecommendViewHd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void addSubView(int pos, Subscribe subscribe) {
        // pos is a position in the current adapter, whose items are SubCenterCategory rows;
        // subscribe may be null.
        SubCenterCategory rowCategory = (SubCenterCategory) adapter.getItem(pos);
        String catId = rowCategory.getUrl();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BookRecommendMoreViewHd recommend = (BookRecommendMoreViewHd) inflater
                .inflate(ResourceUtils.getLayoutId(context,
                        "bookstore_hd_recommend_more"), null, false);
        // The saved sub view bundle is handed over before bind, because
        // BookRecommendMoreViewHd.bind reads arguments for its list position and next-page URL.
        if (arguments != null) {
            recommend.restoreState(arguments.getBundle(KEY_SUB_VIEW));
        }
        // With a null subscribe, bind takes the category id and title from rowCategory.
        recommend.bind(pagerData, rowCategory, subscribe);

        // The sub view is stacked on this page; subItemIndex and subView let saveState record it.
        addView(recommend);
        subItemIndex = pos;
        subView = recommend;
    }

    private void refreshViews() {
        // Headers go first, because ListView on older Android releases needs header views before
        // setAdapter.
        initBanner();
        bindAdapter();
    }

    private void addBannerHeader() {
        SubCenterCategory[] children = category.getChildren();
        if (children == null || children.length == 0) {
            return;
        }

        // Only the first banner child is used; any later banner child is ignored.
        for (SubCenterCategory child : children) {
            if (child.isBanner()) {
                listView.addHeaderView(bannerView);
                bannerView.bind(child.getUrl());
                break;
            }
        }
    }

    private void addCategoryHeader() {
        SubCenterCategory[] children = category.getChildren();
        if (children == null || children.length == 0) {
            return;
        }

        // Labels follow the same order and banner filter as the tab count in bindAdapter, so radio
        // index i selects the i-th non-banner child.
        List<String> indicators = new ArrayList<String>();
        for (SubCenterCategory child : children) {
            if (!child.isBanner()) {
                indicators.add(child.getName());
            }
        }

        // The saved tab is restored before the group is checked and before bindAdapter reads
        // currentItem.
        if (arguments != null) {
            currentItem = arguments.getInt(KEY_CURRENT_ITEM, 0);
        }

        CustomRadioGroup group = BaseContainerView.createBookTypeGroup(context,
                indicators);
        group.setCheckedIndex(currentItem);
        group.setRadioGroupListener(new RecommendSelectionListener(this));

        // The group is wrapped in a centred LinearLayout so that, as a list header, it can carry
        // the dimension-resource margins and a themed background.
        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = context
                .getResources()
                .getDimensionPixelSize(
                        ResourceUtils
                                .getDimenId(context,
                                        "recommend_header_radiogroup_bottom_margin"));
        lp.topMargin = context
                .getResources()
                .getDimensionPixelSize(
                        ResourceUtils
                                .getDimenId(context,
                                        "recommend_header_radiogroup_top_margin"));
        ll.addView(group, lp);

        ll.setBackgroundColor(ThemeHelper.getInstance(context)
                .getColor(
                        ResourceUtils.getColorId(context, "main_background")));

        listView.addHeaderView(ll);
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
        // An orientation that is neither landscape nor portrait keeps this landscape default.
        // Example: a large screen in portrait returns 2.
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
        // A page reset releases the banner, adapters and listeners.
        releaseResources();
    }

    @Override
    public void setPagerData(BasePage vp, SubCenterCategory category) {
        super.setPagerData(vp, category);
        refreshViews();
    }

    @Override
    public boolean handleConfigurationChange(Configuration newConfig) {
        // Every cached adapter, not only the one on screen, gets the new column count, so
        // switching tabs later shows the new layout. Example: rotating a large tablet to landscape
        // sets 3 on each cached adapter.
        if (adapterCache != null) {
            for (int i = 0; i < adapterCache.size(); i++) {
                SubCenterAdapter adapter = (SubCenterAdapter) adapterCache
                        .valueAt(i);
                if (adapter != null) {
                    adapter.setDisplayMode(getColumnCount());
                }
            }
        }

        if (listView != null) {
            // The position is saved before setAdapter and restored after it, so the scroll place
            // survives the re-flow.
            Parcelable listState = listView.onSaveInstanceState();
            listView.setAdapter(adapter);
            listView.onRestoreInstanceState(listState);
        }

        return super.handleConfigurationChange(newConfig);
    }

    @Override
    public void onSubscribeUpdated(Subscribe subscribe) {
        // Subscribable entries open their detail screen; any other entry needs a non-empty link to
        // open anything.
        if (subscribe.isSubscribable()) {
            Navigation.openSubscribeDetails(context,
                    subscribe, false);
        } else {
            String catId = subscribe.getLink();
            if (!TextUtils.isEmpty(catId)) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The category flag chooses a topic list with a title and content header.
                // Otherwise the info_category_hd view is bound to the link, account type and
                // title. Either one is stacked on this page.
                if (category.hasFlag()) {
                    inflater = (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    BookTopicList topicList = (BookTopicList) inflater
                            .inflate(ResourceUtils.getLayoutId(context,
                                    "book_topic_list"), null);
                    topicList.addTopicHeader(subscribe.getTitle(),
                            subscribe.getContent());
                    topicList.bindCategory(pagerData,
                            category, subscribe.getLink());
                    addView(topicList);
                } else {
                    View view = inflater.inflate(
                            ResourceUtils.getLayoutId(context,
                                    "info_category_hd"), null);
                    ((InfoCategorysViewHd) view).bindCategory(pagerData,
                            subscribe.getLink(), subscribe.getAccountTypeValue(), subscribe.getTitle(), false);
                    addView(view);
                }
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        // The sub view calls this after removing itself, so the record is cleared and a later
        // saveState writes neither sub view key.
        subView = null;
        subItemIndex = -1;
        boolean handled = super.onBackPressed();
        return handled;
    }

    protected void releaseResources() {
        // Called from onPageReset. It drops the banner listener and the list and pager references,
        // then releases every cached adapter.
        if (bannerView != null) {
            bannerView.setListener((OnIndexSelectedListener) null);
            bannerView = null;
        }

        if (listView != null) {
            listView = null;
        }

        pagerData = null;

        if (adapterCache != null) {
            for (int i = 0; i < adapterCache.size(); i++) {
                SubCenterAdapter adapter = (SubCenterAdapter) adapterCache
                        .valueAt(i);
                if (adapter != null) {
                    adapter.release();
                }
            }
            adapterCache.clear();
            // With adapterCache null, bindAdapter and the re-flow in handleConfigurationChange do
            // nothing afterwards.
            adapterCache = null;
        }

        itemClickListener = null;
        adapter = null;
        subView = null;
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        // The tab is always written. The sub view keys are written only while a sub view is open,
        // so bindAdapter's default of -1 means no sub view.
        bundle.putInt(KEY_CURRENT_ITEM, currentItem);

        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            bundle.putParcelable(KEY_LIST_STATE, listView.onSaveInstanceState());
        }

        if (subView != null) {
            bundle.putInt(KEY_SUB_ITEM, subItemIndex);
            bundle.putBundle(KEY_SUB_VIEW, subView.saveState());
        }

        return bundle;
    }

    protected void initBanner() {
        // Nothing is built until listView exists. The banner header is added before the category
        // header, so the banner sits above the tabs.
        if (listView != null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bannerView = (BannerView) inflater.inflate(ResourceUtils
                    .getLayoutId(context, "banner_layout"), null);
            bannerView.setViewPager(this);
            bannerView.setListener(new HeaderRemovalListener(this));

            addBannerHeader();

            addCategoryHeader();
        }
    }

    protected void bindAdapter() {
        if (adapterCache != null) {
            SubCenterAdapter adapter = (SubCenterAdapter) adapterCache
                    .get(currentItem);
            // Example: children [banner, A, B] with currentItem 1 skip the banner, count A as page
            // 0 and stop at B as page 1. B's children with a non-empty URL form the adapter, which
            // is cached under key 1. A tab whose child array is null gives an empty list.
            if (adapter == null) {
                SubCenterCategory[] children = category.getChildren();
                // With no children at all, no adapter is set and the saved state is not applied.
                if (children == null || children.length == 0) {
                    return;
                }

                int currentPage = 0;
                for (SubCenterCategory tab : children) {
                    if (!tab.isBanner()) {
                        if (currentPage == currentItem) {
                            List<SubCenterCategory> list = new ArrayList<SubCenterCategory>();
                            SubCenterCategory[] array = tab.getChildren() != null
                                    ? tab.getChildren() : new SubCenterCategory[0];
                            for (SubCenterCategory item : array) {
                                if (!TextUtils.isEmpty(item.getUrl())) {
                                    list.add(item);
                                }
                            }
                            // The adapter takes the column count for the current orientation;
                            // handleConfigurationChange updates it later through setDisplayMode.
                            adapter = new SubCenterAdapter(context, list,
                                    getColumnCount());
                            adapter.setOnItemClickListener(itemClickListener);
                            adapterCache.put(currentPage, adapter);
                            break;
                        } else {
                            currentPage++;
                        }
                    }
                }
            }

            // If the loop finds no tab for currentItem, adapter stays null and the list is given a
            // null adapter.
            if (listView != null) {
                listView.setAdapter(adapter);
            }

            this.adapter = adapter;

            // Saved state is applied after setAdapter, so the position refers to the new rows. A
            // saved sub item reopens the sub view with a null subscribe.
            if (arguments != null) {
                listView.onRestoreInstanceState(arguments
                        .getParcelable(KEY_LIST_STATE));
                subItemIndex = arguments.getInt(KEY_SUB_ITEM, -1);
                if (-1 != subItemIndex) {
                    addSubView(subItemIndex, null);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // The cache exists from inflation on, so bindAdapter can fill it once setPagerData runs.
        adapterCache = new SparseArray();
        adapterCache.clear();

        listView = (SaveStatListView) ResourceUtils.findViewByName(context,
                "listView1", this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(ResourceUtils.getColorId(context, "translucent"));
        // Columns are computed during inflation, before setPagerData reaches bindAdapter, which
        // builds adapters with getColumnCount.
        updateColumns();
    }
}
