/*
 * Wraps a rank view as a pager page. createView builds one BookRankView9 on first use, from the
 * category given at construction and the inherited saved state. createHeaderView builds a
 * bookstore title bar on first use. release resets and drops both, so the next createView or
 * createHeaderView call builds them again.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.View;

import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.atom.SubCenterCategory;

public class BookRankPage extends BasePage {

    private BookRankView9 rankView = null;
    private View containerView = null;
    SubCenterCategory category;

    public BookRankPage(Context context, Object obj) {
        super(context);
        if (null != obj) {
            // A null obj leaves category null, and that null is passed on to the view. A non-null
            // obj of another type makes this cast throw ClassCastException.
            category = (SubCenterCategory) obj;
        }
    }

    @Override
    public View createView() {
        if (null == rankView) {
            rankView = new BookRankView9(context, this, category, savedState);
        }
        return rankView;
    }

    @Override
    public void release() {
        super.release();
        if (null != rankView) {
            rankView.onPageReset();
            // Clearing the field after onPageReset means a later createView returns a newly built
            // view, not the reset one.
            rankView = null;
        }
        containerView = null;
    }

    @Override
    public View createHeaderView() {
        if (null == containerView) {
            containerView = BaseContainerView.createTitleBar(context, host,
                    "bookstore");
        }
        return containerView;
    }

    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_book";
    }

}
