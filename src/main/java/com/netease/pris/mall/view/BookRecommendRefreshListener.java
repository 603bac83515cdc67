package com.netease.pris.mall.view;

import android.view.View;

/**
 * Retry handler. Every click reruns the view's retry, whichever view was clicked.
 */
final class BookRecommendRefreshListener implements View.OnClickListener
{
    final BookRecommendMoreViewHd moreView;

    BookRecommendRefreshListener(BookRecommendMoreViewHd moreView)
    {
        this.moreView = moreView;
    }

    @Override
    public void onClick(View paramView)
    {
        this.moreView.onBackPressed();
    }
}
