/*
 * Home page mode dialog handler: index 0 asks the popup for matrix mode and 1 for list mode, and
 * any other index just closes the dialog.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class HomePageModeListener implements android.content.DialogInterface.OnClickListener{
	private final SettingPopupView settings;

	HomePageModeListener(SettingPopupView settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
		case 0:
			this.settings.setMatrixMode();
			break;
		case 1:
			this.settings.setListMode();
			break;
		default:
			break;
		}
		dialog.dismiss();
	}
}
