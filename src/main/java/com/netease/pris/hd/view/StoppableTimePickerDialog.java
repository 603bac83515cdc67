/*
 * A TimePickerDialog whose onStop override is empty and does not call the superclass, so the base
 * dialog's stop handling never runs.
 */
package com.netease.pris.hd.view;

import android.app.TimePickerDialog;
import android.content.Context;

final class StoppableTimePickerDialog extends TimePickerDialog {
    StoppableTimePickerDialog(TimePickerClickListener timePickerClickListener, Context context,
            OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
        this.owner = timePickerClickListener;
    }

    @Override
    protected void onStop() {
    }

    TimePickerClickListener owner;
}
