/*
 * Clears the cartoon activity's tocPopup reference whenever that popup is dismissed, so the field
 * is null after each dismissal.
 */
package com.netease.pris.hd.book.activity;

import android.widget.PopupWindow;

final class CartoonPopupDismissListener implements
        PopupWindow.OnDismissListener {

    CartoonPopupDismissListener(ReadCartoonActivity bookActivity) {
        this.activity = bookActivity;
    }

    @Override
    public void onDismiss() {
        this.activity.tocPopup = null;
    }

    final ReadCartoonActivity activity;
}
