/*
 * Starts next-page loads for the recommend list from scroll events and tells the adapter whether
 * the list is scrolling. Both callbacks may call loadNextPage. onScroll does so when the visible
 * rows end at the total count. onScrollStateChanged does so when the last visible position equals
 * the adapter count.
 */
package com.netease.pris.mall.view;

import android.util.Log;
import android.widget.AbsListView;

final class BookRecommendScrollListener implements AbsListView.OnScrollListener
{
    final BookRecommendMoreViewHd moreView;

    BookRecommendScrollListener(BookRecommendMoreViewHd moreView)
    {
        this.moreView = moreView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        Log.d("TAG", "onScroll");
        Log.d("TAG", "firstVisibleItem + visibleItemCount:" + (firstVisibleItem + visibleItemCount));
        Log.d("TAG", "totalItemCount:" + totalItemCount);
        // E.g. first 12 plus 8 visible equals a total of 20, so the bottom is in view. This
        // callback repeats while it stays there, and each repeat calls loadNextPage.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0) && (this.moreView.adapter != null))
        {
            this.moreView.loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Nothing is done until an adapter exists.
        if (this.moreView.adapter == null)
            return;
        Log.d("TAG", "onScrollStateChanged");
        Log.d("TAG", "mListView.getLastVisiblePosition():" + this.moreView.listView.getLastVisiblePosition());
        Log.d("TAG", "mBookRankAdapter.getCount():" + this.moreView.adapter.getCount());
        // E.g. 20 adapter rows and last visible position 20 means a row past the adapter's rows is
        // showing.
        if (this.moreView.listView.getLastVisiblePosition() == this.moreView.adapter.getCount())
            this.moreView.loadNextPage();
        if (this.moreView.adapter != null)
        {
            // The adapter gets false when idle and true while touch-scrolling or flinging.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                this.moreView.adapter.setScrolling(Boolean.valueOf(false), view);
            else
                this.moreView.adapter.setScrolling(Boolean.valueOf(true), view);
        }
    }
}
