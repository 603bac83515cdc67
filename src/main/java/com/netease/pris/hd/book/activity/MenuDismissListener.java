/*
 * Drops the activity's menuPopup reference when that popup window is dismissed, so no reference to
 * a closed popup remains.
 */
package com.netease.pris.hd.book.activity;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {

    final ReadBookActivity activity;

    MenuDismissListener(ReadBookActivity activity) {
        this.activity = activity;
    }

    public void onDismiss() {
        activity.menuPopup = null;
    }

}
