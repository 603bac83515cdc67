/*
 * Scroll listener that asks the search view for more results when the list is scrolled to its end
 * while a result adapter exists.
 */
package com.netease.pris.mall.view;

import android.widget.AbsListView;

final class SearchScrollListener implements AbsListView.OnScrollListener {
    final InfoSearchView searchView;

    SearchScrollListener(InfoSearchView searchView) {
        this.searchView = searchView;
    }
    
    @Override
    public void onScroll(AbsListView v, int start, int visibleCount, int totalCount) {
        // Example: a first visible row of 10 plus 5 visible rows equals a total of 15, so the last
        // row is on screen and more results are requested; an empty list never triggers this.
        if ((searchView.resultAdapter != null) && ((start + visibleCount) == (totalCount)) && 
                (totalCount > 0) && (searchView.resultAdapter != null)) {
            searchView.loadMoreResults();
         }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView listView, int newState) {
        if ((searchView.resultAdapter != null)  && 
                (searchView.listView.getLastVisiblePosition() == searchView.resultAdapter.getCount())) {
            searchView.loadMoreResults();
         }

    }
}
