package com.netease.pris.hd.adapter;

/**
 * Notified by SubscribeMatrixCursorAdapter.updatePageCount with the recomputed count.
 */
public interface PageCountListener {
	/**
	 * Called when page count changed
	 */
	public void onPageCountChanged(int count);
}
