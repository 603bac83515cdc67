/*
 * Scroll listener for a topic list that requests the next page when the end of the list becomes
 * visible. It also tells the adapter whether the list is moving by passing true while scrolling
 * and false when idle.
 */
package com.netease.pris.mall.view;

import android.widget.AbsListView;

final class TopicScrollListener implements AbsListView.OnScrollListener {
    final BookTopicViewBase topicView;
    
    TopicScrollListener(BookTopicViewBase topicView) {
        this.topicView = topicView;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && totalItemCount > 0 && topicView.adapter != null) {
            topicView.loadMore();
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (topicView.adapter == null) {
            return;
        }
        // getLastVisiblePosition equals getCount only when a row beyond the adapter's items, such
        // as a footer, exists and is visible, since positions start at 0.
        if (topicView.listView.getLastVisiblePosition() == topicView.adapter
                .getCount()) {
            topicView.loadMore();
        }
        if (topicView.adapter != null) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                topicView.adapter.setScrolling(false, view);
            }
            else {
                topicView.adapter.setScrolling(true, view);
            }
        }
    }
}
