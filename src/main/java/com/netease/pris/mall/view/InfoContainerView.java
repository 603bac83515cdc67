/*
 * Builds the tabbed pager and the bottom tab bar for the info section from an array of PageItem.
 * findPager gives each item a page object chosen by its category type and collects the kept items
 * in pageItems. findGroup collects the matching tab labels and types in cachedItems and
 * secondaryItems. Both methods filter on the same four types and walk the items in the same order,
 * so tab positions line up with page positions. Given a PageItem array, both clear and refill
 * their lists, while any other argument leaves the previous lists to be reused.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.netease.framework.ui.viewpager.PageItem;
import com.netease.pris.atom.SubCenterCategory;

public class InfoContainerView extends BaseContainerView
{
    /**
     * Kept because findPager and findGroup build pages and views with it. onDetachedFromWindow
     * clears it.
     */
    private Context context = null;
    /**
     * When true, the tabs come from fixed positions 0 to 3 of the array instead of category types,
     * so the array then needs at least four items.
     */
    private boolean showDefaultTabs = false;

    public InfoContainerView(Context context)
    {
        super(context, "info");
        this.context = context;
    }

    @Override
    public ViewPager findPager(Object userData) {
        // Any other argument skips the rebuild, and the pager is made from pageItems as they
        // stand.
        if (null != userData && userData instanceof PageItem[])
        {
            PageItem[] items = (PageItem[]) userData;
            if (null != pageItems) {
                pageItems.clear();
                if (showDefaultTabs) {
                    for (int i = 0; i < 4; i++) {
                        if (i == 0) {
                            InfoBoutiquePager boutiquePager = new InfoBoutiquePager(context, null);
                            items[0].page = boutiquePager;
                            pageItems.add(items[0]);
                        } else if (1 == i) {
                            InfoCategoryPager categoryPager = new InfoCategoryPager(context, null);
                            items[1].page = categoryPager;
                            pageItems.add(items[1]);
                        } else if (2 == i) {
                            InfoCustomPager customPager = new InfoCustomPager(context, null);
                            items[2].page = customPager;
                            pageItems.add(items[2]);
                        } else if (3 == i) {
                            InfoSearchPager searchPager = new InfoSearchPager(context, null);
                            items[3].page = searchPager;
                            pageItems.add(items[3]);
                        }
                    }
                } else {
                    // Type 10 gets the boutique page, 2 the category page, 9 the custom page and 4
                    // the search page. Items of any other type are left out.
                    for (PageItem item : items) {
                        SubCenterCategory category = item.category;
                        if (10 == category.getType()) {
                            item.page = new InfoBoutiquePager(context, category);
                            pageItems.add(item);
                        } else if (2 == category.getType()) {
                            item.page = new InfoCategoryPager(context, category);
                            pageItems.add(item);
                        } else if (9 == category.getType()) {
                            item.page = new InfoCustomPager(context, category);
                            pageItems.add(item);
                        } else if (4 == category.getType()) {
                            item.page = new InfoSearchPager(context, category);
                            pageItems.add(item);
                        }
                    }
                }
            }
        }

        // BaseContainerView turns the collected items into the ViewPager.
        return BaseContainerView.createViewPager(context, pageItems);
    }

    /**
     * Selects the first page whose page is an InfoBoutiquePager. Nothing happens when none exists.
     */
    public void selectBoutiqueTab() {
        if (null != pageItems) {
            for (int pos = 0; pos < pageItems.size(); pos++) {
                if (((PageItem) pageItems.get(pos)).page instanceof InfoBoutiquePager) {
                    pager.setCurrentItem(pos);
                    break;
                }
            }
        }

    }

    @Override
    public ViewGroup findGroup(Object userData) {
        if (null != userData && userData instanceof PageItem[]) {
            PageItem[] items = (PageItem[]) userData;
            if (null != cachedItems) {
                cachedItems.clear();

                if (null != secondaryItems) {
                    secondaryItems.clear();

                    // The fixed branch fills only the labels, and secondaryItems stays empty
                    // there.
                    if (showDefaultTabs) {
                        for (int i = 0; i < 4; i++) {
                            if (i == 0) {
                                cachedItems.add("精品");
                            } else if (1 == i) {
                                cachedItems.add("分类");
                            } else if (2 == i) {
                                cachedItems.add("自主订阅");
                            } else if(3 == i) {
                                cachedItems.add("搜索");
                            }
                        }
                    } else {
                        // Uses the same type filter and order as findPager, so the label at index
                        // n belongs to page n. The category type is kept beside each label.
                        for (PageItem item : items) {
                            SubCenterCategory category = item.category;
                            switch (category.getType()) {
                                case 2:
                                case 4:
                                case 9:
                                case 10:
                                    cachedItems.add(category.getName());
                                    secondaryItems.add(new Integer(category.getType()));
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Runs even when no argument matched, using the lists as they were last filled.
        return createBottomGroup(context, cachedItems, secondaryItems);
    }

    @Override
    protected void onDetachedFromWindow() {
        // After this, findPager and findGroup would pass a null context.
        context = null;
        super.onDetachedFromWindow();
    }
}
