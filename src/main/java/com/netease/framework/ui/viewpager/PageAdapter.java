/*
 * Adapts a list of PageItem objects to a ViewPager, using each item's BasePage, not its view, as
 * the page key. instantiateItem pushes the item's saved state into the page and adds the page's
 * view. destroyItem writes the page's state back into the item and removes the view. The item list
 * therefore carries state across destroy and re-create of the same position.
 */
package com.netease.framework.ui.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PageAdapter extends PagerAdapter {
    private Context context = null;

    private List items = null;

    private static final String TAG = "ViewPageTestAdapter";

    public PageAdapter(Context context, List items) {
        super();
        this.context = context;

        this.items = items;
    }

    /**
     * Bounds-checked against getCount; returns null for any index outside 0 to size-1.
     */
    public BasePage getPage(int index) {
        if (index < 0 || index >= getCount()) {
            return null;
        } else {
            return ((PageItem) items.get(index)).page;
        }
    }

    public void clearResources() {
        Log.v(TAG, "clearRes");
    }

    /**
     * Saves state before removing the view, so the next instantiateItem at this position can
     * restore it through setSavedState.
     */
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        BasePage viewInfo = (BasePage) object;
        ViewPager vp = (ViewPager) container;

        Bundle state = viewInfo.saveState();
        PageItem item = (PageItem) items.get(position);
        item.state = state;

        View view = viewInfo.getOrCreateView();
        vp.removeView(view);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for a null list or an out-of-range position. Otherwise the page's view is
     * inserted at child index 0 and the page itself is returned as the key.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        PageItem item = (PageItem) items.get(position);

        BasePage page = item.page;

        page.setSavedState(item.state);
        View view = page.getOrCreateView();
        if (view != null) {
            ViewPager vp = (ViewPager) container;
            vp.addView(view, 0);
        }
        return page;
    }

    /**
     * Matches by identity against the page's cached view; getOrCreateView builds the view only if
     * none exists.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        BasePage viewInfo = (BasePage) object;
        if (view == viewInfo.getOrCreateView()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
