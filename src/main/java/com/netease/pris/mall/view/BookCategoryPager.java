/*
 * Page that lazily inflates a BookCategoryView for a book category and supplies its title bar.
 * createView builds the view once and then either restores it from saved state or binds the
 * category passed to the constructor. release resets the view and drops it, so the next createView
 * inflates a fresh one. The header is cached through peekView/pushView, so repeated calls reuse
 * one title bar.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.ResourceUtils;

public class BookCategoryPager extends BasePage {

    private BookCategoryView categoryView = null;
    private SubCenterCategory category;
    
    protected static final String PAGER_TAG = "BookCategoryPager";
    
    public BookCategoryPager(Context context, Object obj) {
        super(context);
        
        // Any other object leaves category null, and that null is what setCategory receives when
        // there is no saved state.
        if (obj instanceof SubCenterCategory)
            category = (SubCenterCategory) obj;
    }
    @Override
    public View createView() {
        
        if (null == categoryView)
        {
            LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            categoryView = (BookCategoryView)inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_category"), null);
            categoryView.setId(268439600);
            categoryView.setPageListener(this);
            
            // Saved state takes priority over the constructor category; a new view gets one or the
            // other, never both.
            if (null != savedState)
            {
                categoryView.restoreState(savedState);
            }
            else
            {
                categoryView.setCategory(category);
            }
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
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_book";
    }

    @Override
    public View createHeaderView() {
        View headerView = peekView();
        if (null == headerView)
        {
            headerView = BaseContainerView.createTitleBar(context,host, "bookstore");  
            pushView(headerView);
        }
        
        return headerView; 
    }
}
