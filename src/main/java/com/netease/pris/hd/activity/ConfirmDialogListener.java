/*
 * Confirms a removal: the click passes the main activity's pendingRemoveUnit to removeUnit, then
 * dismisses the dialog. The field is read at click time, so it must hold the unit to remove while
 * the dialog is open.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialoginterface, int check) {
		activity.removeUnit(activity.pendingRemoveUnit);
		dialoginterface.dismiss();
	}

	ConfirmDialogListener(MainActivity mainactivity) {
        super();
		activity = mainactivity;
	}
}
