/*
 * A plain dismiss handler for dialog buttons: any click closes the dialog and nothing else
 * changes.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialoginterface, int check) {
		dialoginterface.dismiss();
	}

	DismissDialogListener(MainActivity mainactivity) {
        super();
		activity = mainactivity;
	}
}
