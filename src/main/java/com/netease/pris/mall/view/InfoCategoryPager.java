/*
 * Page that lazily inflates an InfoCategorysViewHd for an information category. It restores saved
 * state first and then binds the view to the category URL as a FeedType.Normal feed. The header is
 * an info title bar cached through peekView/pushView. release resets the view and drops it, so the
 * next createView inflates again.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.ResourceUtils;

public class InfoCategoryPager extends BasePage {

    private ViewpagerBaseView categoryView = null;
    private SubCenterCategory category = null;

    public InfoCategoryPager(Context context, Object obj) {
        super(context);

        if (obj instanceof SubCenterCategory)
            category = (SubCenterCategory) obj;
    }

    @Override
    public View createView() {
        if (null == categoryView)
        {
            LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            categoryView = (ViewpagerBaseView)inflater.inflate(ResourceUtils.getLayoutId(context, "info_category_hd"), null);
            // The inflated layout must be an InfoCategorysViewHd, because restoreState and
            // bindCategory are reached only through this cast.
            InfoCategorysViewHd infoView = (InfoCategorysViewHd)categoryView;
            if (null != savedState) {
                infoView.restoreState(savedState);
            }
            // The pager must be built with a SubCenterCategory, because category is dereferenced
            // here with no null check.
            infoView.bindCategory(this, category.getUrl(), FeedType.Normal, null, true);
            categoryView.setId(268439600);
        }
       
        return categoryView;
    }

    @Override
    public void release() {
        super.release();
        
        if (null != categoryView)
        {
            categoryView.onPageReset();
            categoryView = null;
        }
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

    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_info";
    }
}
