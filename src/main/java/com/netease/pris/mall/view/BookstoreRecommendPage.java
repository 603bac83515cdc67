/*
 * Pager page that shows a recommendation view inflated from a layout. createView inflates the view
 * once, restores any saved state, sets a fixed id, and hands it this page and the category.
 * createHeaderView reuses the view on top of the page's view stack and creates and pushes a title
 * bar only when peekView finds none. release resets and drops the content view, so the next
 * createView inflates a new one; it does not touch the header view on the stack.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.ResourceUtils;

public class BookstoreRecommendPage extends BasePage {

    public ViewpagerBaseView viewpagerView = null;

    public SubCenterCategory category;

    public BookstoreRecommendPage(Context context, Object obj) {
        super(context);
        // The instanceof check means a null obj or one of another type leaves category null
        // instead of throwing.
        if (obj instanceof SubCenterCategory) {
            category = (SubCenterCategory) obj;
        }
    }

    @Override
    public View createView() {
        if (null == viewpagerView) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout's root layout parameters are not applied
            // at this point.
            viewpagerView = (ViewpagerBaseView) layoutInflater.inflate(
                    ResourceUtils.getLayoutId(context, "bookstore_recommend_hd"), null);
            // State is restored before setPagerData, so the pager data is applied to the already
            // restored view.
            if (null != savedState) {
                viewpagerView.restoreState(savedState);
            }
            // fixed id of the page's content view
            viewpagerView.setId(268439632);
            viewpagerView.setPagerData(this, category);
        }
        return viewpagerView;
    }

    @Override
    public void release() {
        super.release();
        if (null != viewpagerView) {
            viewpagerView.onPageReset();
            viewpagerView = null;
        }
    }

    @Override
    public View createHeaderView() {
        // Taking the header from the view stack lets repeated calls return the same title bar
        // without keeping a field for it.
        View containerView = peekView();
        if (null == containerView) {
            containerView = BaseContainerView.createTitleBar(context, host,
                    "bookstore");
            pushView(containerView);
        }
        return containerView;
    }

    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_book";
    }

}
