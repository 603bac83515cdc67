/*
 * When downloads are enabled, opens a 24-hour time picker at the owner's current hour and minute,
 * with the owner as the time-set callback, and stores the dialog in the owner. From Jelly Bean on,
 * a StoppableTimePickerDialog is used, and it also receives this listener; older releases get the
 * plain platform dialog.
 */
package com.netease.pris.hd.view;

import android.app.TimePickerDialog;
import android.os.Build;
import android.view.View;

import com.netease.pris.util.DeviceInfo;

final class TimePickerClickListener implements View.OnClickListener {
    final OfflineDownloadDialog owner;

    TimePickerClickListener(OfflineDownloadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (OfflineDownloadDialog.isDownloadEnabled()) {
            int sdkVersion = DeviceInfo.getSdkVersion();
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                owner.timePickerDialog = new StoppableTimePickerDialog(
                        this, owner.activity, owner, this.owner.hour, this.owner.minute, true);
            } else {
                owner.timePickerDialog = new TimePickerDialog(this.owner.activity,
                        this.owner, this.owner.hour, this.owner.minute, true);
            }
            owner.timePickerDialog.show();
        }
    }
}
