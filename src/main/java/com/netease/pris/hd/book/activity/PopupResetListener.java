/*
 * On popup dismissal, releases the activity's menu popup and search list references and empties
 * its search results, so the next search starts with an empty result list.
 */
package com.netease.pris.hd.book.activity;

import android.widget.PopupWindow;

final class PopupResetListener implements PopupWindow.OnDismissListener {

    final ReadBookActivity activity;

    PopupResetListener(ReadBookActivity activity) {
        this.activity = activity;
    }

    public void onDismiss() {
        activity.menuPopup = null;
        activity.searchList = null;
        activity.searchResults.clear();
    }

}
