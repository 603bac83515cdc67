/*
 * Copies a checkbox's state into the main activity's exitDialogShown flag. MainExitConfirmListener
 * reads that flag to choose between closing the cover and exiting.
 */
package com.netease.pris.hd.activity;

import android.widget.CompoundButton;

final class MainCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    MainCheckChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.exitDialogShown = isChecked;
    }
}
