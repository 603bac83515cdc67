/*
 * Turns message codes into article navigation on the scan activity. A message whose what is 0
 * moves to the previous article and 1 moves to the next; any other code is dropped without effect.
 */
package com.netease.pris.hd.activity;

import android.os.Handler;
import android.os.Message;

final class ScanHandler extends Handler {
	final ImageViewScanActivity scanActivity;

	@Override
	public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                scanActivity.switchToPreviousArticle();
                break;

            case 1:
                scanActivity.switchToNextArticle();
                break;

            default:
                break;
        }
	}

	ScanHandler(ImageViewScanActivity imageviewscanactivity) {
        super();
        this.scanActivity = imageviewscanactivity;
	}
}
