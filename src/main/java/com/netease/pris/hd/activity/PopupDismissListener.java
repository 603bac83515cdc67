/*
 * Dismiss listener that releases MainActivity's setting popup, if one is set, and clears the field
 * so no released popup stays referenced.
 */
package com.netease.pris.hd.activity;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    final MainActivity activity;

    PopupDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (activity.settingPopup != null) {
            activity.settingPopup.release();
        }
        activity.settingPopup = null;
    }

}
