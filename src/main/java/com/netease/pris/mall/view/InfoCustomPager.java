/*
 * Page that lazily inflates an InfoCustomView for a category, restores saved state if there is
 * any, and binds the view to this pager with the category and its URL as a normal feed. The info
 * title bar is created on first request and then reused. release resets and discards the view, so
 * it is rebuilt on the next createView.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.InfoCustomView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.ResourceUtils;

public class InfoCustomPager extends BasePage {

    private InfoCustomView customView = null;

    public SubCenterCategory category;
    
    public InfoCustomPager(Context context, Object obj) {
        super(context);

        if (obj instanceof SubCenterCategory)
            category = (SubCenterCategory) obj;
    }
    
    @Override
    public View createView() {
        
        if (null == customView)
        {   
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customView = (InfoCustomView)inflater.inflate(ResourceUtils.getLayoutId(context, "info_custom"), null);
            
            // State is restored before bind, so binding always happens on top of the restored
            // view.
            if (null != savedState) {
                customView.restoreState(savedState);
            }
            
            customView.setId(268439616);
            // category must be set here, because its URL is read without a check.
            customView.bind(this, category, category.getUrl(), FeedType.Normal, null);
        }
        return customView;
    }

    @Override
    public void release() {
        super.release();
        
        if (null != customView) {
            customView.onPageReset();
            customView = null;
        }
    }

    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_info";
    }

    @Override
    public View createHeaderView() {
        View headerView = peekView();
        if (null == headerView) {
            headerView = BaseContainerView.createTitleBar(context,host, "info");
            pushView(headerView);
        }
        
        return headerView;
    }
    
    
}
