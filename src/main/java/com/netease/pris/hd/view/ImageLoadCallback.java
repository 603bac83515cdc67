/*
 * Avatar callback for the settings popup: a loaded image is applied only when the loader's key
 * equals the current text of the shared StringBuilder, and a null bitmap falls back to the default
 * avatar.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;

import com.netease.imageloader.ImageCallback;
import com.netease.pris.hd.R;

final class ImageLoadCallback implements ImageCallback {
	private final SettingPopupView settings;
	private final StringBuilder requestKey;

	ImageLoadCallback(final SettingPopupView settings, final StringBuilder key) {
		this.settings = settings;
		requestKey = key;
	}

	@Override
	public void onImageLoaded(String key, Bitmap bitmap) {
		if(requestKey.toString().equals(key)){
			if(bitmap != null){
				this.settings.headImage.setImageBitmap(bitmap);
			}else{
				this.settings.headImage.setImageResource(R.drawable.touxiang64x64);
			}
		}
	}

	@Override
	public boolean matchesTag(String key, int type) {
		return requestKey.toString().equals(key);
	}
}
