/*
 * Search page that lazily inflates an InfoSearchView and hands it this pager and the category. It
 * keeps no saved state: setSavedState ignores the bundle and saveState returns null. Selecting the
 * page clears the previous search. Selecting and deselecting both hide the soft keyboard. The
 * title bar tag depends on the category's flag.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.ViewHost;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.ResourceUtils;

public class InfoSearchPager extends BasePage {

    public static final int MODE_SEARCH = 1;

    protected InfoSearchView searchView = null;
    private SubCenterCategory category;
    public InfoSearchPager(Context context, Object obj) {
        super(context);

        if (obj instanceof SubCenterCategory)
            category = (SubCenterCategory) obj;
    }

    @Override
    public View createView() {
        if (null == searchView) {
        LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               
        searchView = (InfoSearchView)inflater.inflate(ResourceUtils.getLayoutId(context, "info_search"), null);
        searchView.setId(268439600);
        searchView.setPagerData(this,category);
        }

        return searchView;
    }
    ViewHost viewHost;
    int index = -1;

    @Override
    public void setSavedState(Bundle bundle)
    {
    }
    
    @Override
    public void setHost(ViewHost host)
    {
        // super.setHost is not called; the host is kept only in viewHost, and the title bar here
        // gets its own ContainerEventListener instead.
        this.viewHost = host;
    }
    
    @Override
    public void setSelected(boolean selected)
    {
        if (null != searchView) {
            if (selected) {
                searchView.clearSearch();
            }
            
            searchView.hideSoftKeyboard();
        }
    }

    @Override
    public Bundle saveState() {
        return null;
    }

    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_info";
    }

    @Override
    public void release() {
        super.release();

        if (null != keyReceiver && keyReceiverRegistered)
        {
            context.unregisterReceiver(keyReceiver);            
        }
    }

    @Override
    public View createHeaderView() {
        View headerView = peekView();
        if (null == headerView) {
            // A category with its flag set gets the bookstore title bar, otherwise the info one.
            // category must be non-null at this point.
            String tag = category.hasFlag() ? "bookstore" : "info";
            headerView = BaseContainerView.createTitleBar(context,
                    new ContainerEventListener(this), tag);
            pushView(headerView);
        }

        return headerView;
    }
}
