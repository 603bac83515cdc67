package com.netease.pris.hd.app;

import android.os.Binder;

/**
 * The binder OfflineDownloadService hands to its clients.
 */
public class DownloadBinder extends Binder {
	private final OfflineDownloadService service;

	public DownloadBinder(OfflineDownloadService service) {
		this.service = service;
	}

	public OfflineDownloadService getService() {
		return service;
	}
}
