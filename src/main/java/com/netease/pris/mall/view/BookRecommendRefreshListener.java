package com.netease.pris.mall.view;

import android.view.View;

/**
 * Back handler of the header's left button: a click goes back from the recommend list, whichever
 * view was clicked.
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
