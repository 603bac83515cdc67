/*
 * Font size dialog handler: the picked index, 0 small to 3 huge, is saved and shown by
 * applyFontSize before the dialog closes.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class FontSizeListener implements android.content.DialogInterface.OnClickListener{
	private final SettingPopupView settings;

	FontSizeListener(SettingPopupView settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.settings.applyFontSize(which);
		dialog.dismiss();
	}
}
