/*
 * Positive-button handler for the font download prompt: it shows a progress dialog and starts the
 * font list request that FontDownloadListener answers.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;
import android.util.Log;

import com.netease.pris.SubscribeManager;

final class ConfirmDownloadListener implements android.content.DialogInterface.OnClickListener{
	private final SettingPopupView settings;

	ConfirmDownloadListener(SettingPopupView settings) {
		this.settings = settings;
	}

	public void onClick(final DialogInterface dialog, final int whichButton) {
		// Created before the request so that progressDialog exists when any reply tries to dismiss
		// it.
		this.settings.createProgressDialog().show();
		// The returned id doubles as the pending marker that onFontListLoaded checks against -1.
		this.settings.fontDownloadId = SubscribeManager.getInstance().requestFontsInfo();
		Log.d("SettingPopupView", "down fontsInfo");
	}
}
