/*
 * Callback with one no-argument method that signals a data change.
 */
package com.netease.pris.hd.gallery;

public interface OnDataChangeListener {
	void onDataChanged();
}
