/*
 * Scroll listener for the category detail list that asks the view to load its pending page once
 * the list reaches its end, and tells the adapter whether the list is scrolling.
 */
package com.netease.pris.mall.view;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class ListScrollListener implements
		OnScrollListener {
	final BookCategoryDetailView view;
	ListScrollListener(BookCategoryDetailView _view) { view = _view; }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
    	// Example: first visible 10, 5 visible, 15 in total means the last row is on screen, so
    	// the pending page is requested.
    	if ((firstVisibleItem + visibleItemCount == totalItemCount)
                && (totalItemCount > 0 && this.view.adapter != null)) {
    		this.view.loadPendingUrl();
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view,
            final int scrollState) {
    	if (this.view.adapter == null) {
    		return;
    	}
    	// Also loads when the last visible position equals adapter.getCount().
    	if (this.view.listView.getLastVisiblePosition() == this.view.adapter.getCount()) {
    		this.view.loadPendingUrl();
        }
    	if(this.view.adapter!=null){
	    	// Idle turns scrolling off; any other state turns it on.
	    	if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
	    		this.view.adapter.setScrolling( false, view );
	        } else {
	        	this.view.adapter.setScrolling( true, view );
	        }
    	}
    }
}
