/*
 * PopupWindow dismiss listener installed by showPopupAtLocation. It forwards to
 * PopupWindowHelper.dismissPopup, which drops the helper's reference.
 */
package com.netease.pris.hd.widget;

import android.widget.PopupWindow;

final class HelperDismissListener implements PopupWindow.OnDismissListener {
    final PopupWindowHelper helper;

    HelperDismissListener(PopupWindowHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDismiss() {
        helper.dismissPopup();
    }
}
