package com.netease.pris.hd.activity;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {

    final MainActivity activity;

    MenuDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Saves the choices made in the dismissed popup and drops the activity's reference to it.
        activity.odmPopup.saveSelection();
        activity.odmPopup = null;
    }

}
