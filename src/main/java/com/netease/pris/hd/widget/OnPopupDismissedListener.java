/*
 * Callback that CustomPopupWindow.dismiss invokes after removing the popup's view.
 */
package com.netease.pris.hd.widget;

public interface OnPopupDismissedListener {
    public void onPopupDismissed();
}
