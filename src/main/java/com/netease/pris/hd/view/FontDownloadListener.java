/*
 * Receives subscribe-manager replies for the settings popup and writes the results straight into
 * its package-private fields. Fonts take two requests: onFontListLoaded finds the selected face in
 * the server list and starts its download, and onFontDownloaded records that face and moves the
 * check mark. Every ending of that chain (done, failed or no match) leaves fontDownloadId at -1
 * and dismisses the progress dialog. User-info replies are used only when their id equals
 * userInfoRequestId.
 */
package com.netease.pris.hd.view;

import android.util.Log;
import android.view.View;

import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.data.ResourceFile;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;

import java.util.List;

final class FontDownloadListener extends PrisCallback {
	private final SettingPopupView settings;

	FontDownloadListener(final SettingPopupView settings) {
		super();
		this.settings = settings;
	}

	@Override
	public void onFontDownloaded(int requestId, ResourceFile resourceFile) {
		Log.d("SettingPopupView","onDownloadFont");
		// Cleared first, so the popup no longer counts as busy even if the selected name matches
		// neither face.
		this.settings.fontDownloadId = -1;
		// The black face is stored as FONT 0 and the song face as 1, the values the popup
		// constructor reads to place the marks.
		if (this.settings.selectedFontName.equals(this.settings.context.getString(R.string.setting_black_font))) {
			PrisHDApp.getInstance().getConfigCache().putInt(ConfigPreferences.FONT, 0);
			this.settings.blackFontMark.setVisibility(View.VISIBLE);
			this.settings.songFontMark.setVisibility(View.INVISIBLE);
		} else if (this.settings.selectedFontName.equals(this.settings.context.getString(R.string.setting_song_font))) {
			PrisHDApp.getInstance().getConfigCache().putInt(ConfigPreferences.FONT, 1);
			this.settings.blackFontMark.setVisibility(View.INVISIBLE);
			this.settings.songFontMark.setVisibility(View.VISIBLE);
		}
		this.settings.progressDialog.dismiss();
	}

	@Override
	public void onUserInfoLoaded(int requestId, UserInfo userInfo) {
		if (requestId == this.settings.userInfoRequestId) {
			// Reset to -1 so that a later reply carrying the old id is ignored.
			this.settings.userInfoRequestId = -1;
			this.settings.applyUserInfo(userInfo);
		}
	}

	@Override
	public void onFontListLoaded(int requestId, List list) {
		Log.d("SettingPopupView","onGetFontsInfo");
		// -1 means nothing is pending, so a list that arrives late is only used to close the
		// dialog.
		if (this.settings.fontDownloadId != -1) {
			// Cleared before the search so that, when no name matches, the check after the loop
			// sees -1 and closes the dialog.
			this.settings.fontDownloadId = -1;
			for (int i = 0; i < list.size(); i++) {
				ResourceFile prisFont = (ResourceFile)list.get(i);
				Log.d("SettingPopupView","prisFont.getName():"+prisFont.getName());
				if (prisFont.getName().equals(this.settings.selectedFontName)) {
					Log.d("SettingPopupView","begin download word");
					this.settings.fontDownloadId = SubscribeManager.getInstance().downloadFont(prisFont);
					break;
				}
			}
			if (this.settings.fontDownloadId == -1) {
				this.settings.progressDialog.dismiss();
			}
		} else {
			this.settings.progressDialog.dismiss();
		}
	}

	@Override
	public void onFontListFailed(int requestId, int eventId, String response) {
		Log.d("SettingPopupView","onGetFontsInfo_Error");
		this.settings.fontDownloadId = -1;
		this.settings.progressDialog.dismiss();
	}

	@Override
	public void onFontDownloadFailed(int requestId, int eventId, String response) {
		Log.d("SettingPopupView","onDownloadFont_Error");
		this.settings.fontDownloadId = -1;
		this.settings.progressDialog.dismiss();
	}

	@Override
	public void onUserInfoFailed(int requestId, int eventId, String response) {
		if (requestId == this.settings.userInfoRequestId) {
			this.settings.userInfoRequestId = -1;
		}
	}
}
