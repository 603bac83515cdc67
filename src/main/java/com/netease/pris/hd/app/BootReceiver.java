package com.netease.pris.hd.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the scheduled offline download's alarm again after the device starts. OfflineDownloadDialog
 * enables this receiver only while the scheduled download is on.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			PRISServiceOfflineDownload.scheduleAutoDownload(context);
		}
	}
}
