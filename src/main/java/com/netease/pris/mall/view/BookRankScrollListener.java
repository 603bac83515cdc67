/*
 * Starts loading the next page of the rank list when scrolling stops with the list's last row in
 * view. onScroll records the position of the last visible row in the view, and
 * onScrollStateChanged checks it against the adapter's count. It fetches only while a next-page
 * label is stored and no item task is running, which the response listener later resets.
 */
package com.netease.pris.mall.view;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.netease.logging.Logger;
import com.netease.pris.SubscribeManager;

final class BookRankScrollListener implements AbsListView.OnScrollListener
{
    final BookRankView7 view;

    BookRankScrollListener(BookRankView7 paramBookRankView7)
    {
        this.view = paramBookRankView7;
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
    {
        // Position of the last visible row, e.g. first 10 and 5 visible gives 14.
        view.pendingCount  = (paramInt1 + paramInt2 - 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
        int notCountList = view.adapter.getCount() - 1;

        // State 0 is idle. The last visible position must equal the adapter count, e.g. 20 adapter
        // rows and last visible 20. The label must be non-empty and no task in flight (-1).
        if ((paramInt == 0) && (view.pendingCount == 1 + notCountList) && (!TextUtils.isEmpty(this.view.currentLabel)) && (this.view.itemTaskId == -1))
        {
            view.listView.addFooterView(this.view.footerLayout);
            view.listView.setFooterDividersEnabled(true);
            view.itemTaskId = SubscribeManager.getInstance().fetchNextPage(this.view.currentLabel, view.categoryName);
            Logger.debug("TAG", "mNextPageUrl:" + this.view.currentLabel);
            // Clearing the label blocks a second fetch until a response or error stores a label
            // again.
            view.currentLabel = null;
            Logger.debug("TAG", "mGetMoreTask:" + view.itemTaskId);
        }
    }
}
