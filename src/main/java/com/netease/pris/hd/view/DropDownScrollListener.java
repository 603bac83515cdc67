/*
 * When the user starts a touch scroll while an input method is needed and the drop-down container
 * has children, runs the owner's pending drop-down update at once. Other scroll events are
 * ignored.
 */
package com.netease.pris.hd.view;

import android.widget.AbsListView;

class DropDownScrollListener implements AbsListView.OnScrollListener {
    AutoCompleteEditView owner;

    DropDownScrollListener(AutoCompleteEditView autoCompleteEditView) {
        owner = autoCompleteEditView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && !owner.isInputMethodNotNeeded() && owner.dropDownContainer.getChildCount() != 0) {
            // 执行runnable中的方法;
            owner.removeCallbacks(owner.dropDownUpdateRunnable);
            // The queued copy is removed first, so the update runs now and only once, not again
            // later.
            owner.dropDownUpdateRunnable.run();
        }
    }
}
