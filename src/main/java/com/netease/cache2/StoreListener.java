/*
 * Callback that receives a FileInfo snapshot of a store's totals.
 */
package com.netease.cache2;

public interface StoreListener {
	public void onFileInfo(FileInfo info);
}
