/*
 * Dialog button handler that starts the version check service with a false flag and then dismisses
 * the dialog.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

import com.netease.update.CheckVersionService;

final class UpdateDialogListener implements android.content.DialogInterface.OnClickListener {
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialoginterface, int check) {
		CheckVersionService.start(activity, false);
		dialoginterface.dismiss();
	}

	UpdateDialogListener(MainActivity mainactivity) {
        super();
		activity = mainactivity;
	}
}
