/*
 * PopupWindow dismiss listener installed by showPopupBelowAnchor. It forwards to
 * PopupWindowHelper.dismissPopup, which drops the helper's reference.
 */
package com.netease.pris.hd.widget;

import android.widget.PopupWindow;

final class HelperDismissRelay implements PopupWindow.OnDismissListener {
    final PopupWindowHelper helper;

    HelperDismissRelay(PopupWindowHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDismiss() {
        helper.dismissPopup();
    }
}
