/*
 * Drives paging for the rank list. onScroll asks the rank view for the next page once the last row
 * is visible. onScrollStateChanged makes its own end-of-list check and tells the adapter whether
 * the list is moving. Both callbacks read the view's adapter and listView fields directly and load
 * nothing while adapter is null.
 */
package com.netease.pris.mall.view;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.netease.logging.Logger;

final class BookRankScrollListener2 implements OnScrollListener {

    final BookRankView9 rankView;

    BookRankScrollListener2(BookRankView9 rankView) {
        this.rankView = rankView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        Logger.log("TAG", "onScroll");
        Logger.log("TAG", "firstVisibleItem + visibleItemCount:"
                + (firstVisibleItem + visibleItemCount));
        Logger.log("TAG", "totalItemCount:" + totalItemCount);
        // For example, firstVisibleItem 10 plus visibleItemCount 5 equals totalItemCount 15, which
        // calls loadNextPage. This repeats on every scroll callback while the end stays in view.
        // An empty list (total 0) never triggers a load.
        if ((firstVisibleItem + visibleItemCount == totalItemCount)
                && totalItemCount > 0 && rankView.adapter != null) {
            rankView.loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (rankView.adapter == null) {
            return;
        }
        Logger.log("TAG", "onScrollStateChanged");
        Logger.log("TAG", "mListView.getLastVisiblePosition():"
                + rankView.listView.getLastVisiblePosition());
        Logger.log("TAG", "mBookRankAdapter.getCount():"
                + rankView.adapter.getCount());
        // Positions are zero-based, so this holds only when the last visible position is one past
        // the adapter's last index. For example, with 20 adapter items the last visible position
        // must be 20.
        if (rankView.listView.getLastVisiblePosition() == rankView.adapter
                .getCount()) {
            rankView.loadNextPage();
        }
        if (rankView.adapter != null) {
            // SCROLL_STATE_IDLE clears the adapter's scrolling flag, and every other state sets
            // it.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                rankView.adapter.setScrolling(false, view);
            } else {
                rankView.adapter.setScrolling(true, view);
            }
        }
    }

}
