package com.netease.pris.mall.view;

import android.text.TextUtils;

import com.netease.pris.SubscribeManager;
import com.netease.pris.mall.widget.OnTitleChangeListener;

/**
 * Switches the detail view to the category whose index arrives as the new tag. The tag must
 * parse as an int that is a valid index into the view's lists.
 */
final class CategorySelectListener implements
		OnTitleChangeListener {
	final BookCategoryDetailView view;
	CategorySelectListener(BookCategoryDetailView _view) { view = _view; }
	@Override
	public void onSelectionChanged(String oldTag, String newTag) {        
        int index = Integer.parseInt(newTag);
        // Selecting the category that is already checked does nothing.
        if(view.checkedIndex!=index) {
        	// Clearing loadId makes the callback treat any late reply for the previous category as
        	// stale.
        	view.loadId = -1;
        	view.checkedIndex = index;
        	view.pendingUrl = view.nextUrls.get(index);
        	// A null cursor means this category has never been loaded, so show progress and
        	// request its feed.
        	if(view.cursors.get(index) == null) {
        		view.showProgress();
        		view.adapter.setCursor(view.cursor, false, false);
        		view.loadId = SubscribeManager.getInstance().requestFeed(view.urls.get(index));
        	} else {
        		// The third flag is true only while a next-page URL is pending.
        		if (TextUtils.isEmpty(view.pendingUrl)) {
    				view.adapter.setCursor(view.cursors.get(index), false, false);
    			} else {
    				view.adapter.setCursor(view.cursors.get(index), false, true);
    			}
        	}
        }
    }
}
