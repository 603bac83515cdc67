/*
 * PopupWindow dismiss listener that forwards to dismiss on the QuickActionMenu it was built with.
 */
package com.netease.pris.hd.widget;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final QuickActionMenu menu;

    PopupDismissListener(QuickActionMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onDismiss() {
        menu.dismiss();
    }
}
