/*
 * Callback that receives a decoded Bitmap together with the file name it was loaded from.
 */
package com.netease.pris.reader.page;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(String file, Bitmap image);
}
