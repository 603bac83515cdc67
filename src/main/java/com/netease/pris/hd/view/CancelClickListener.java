/*
 * Negative-button handler for the font download prompt; it only cancels the dialog and never
 * touches the settings view it holds.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class CancelClickListener implements 
		android.content.DialogInterface.OnClickListener {
	private final SettingPopupView settings;

	CancelClickListener(SettingPopupView settings) {
		this.settings = settings;
	}

	public void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.cancel();
	}
}
