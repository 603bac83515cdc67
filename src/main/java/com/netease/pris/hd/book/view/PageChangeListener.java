/*
 * Callbacks telling a listener which page key was selected or released.
 */
package com.netease.pris.hd.book.view;

public interface PageChangeListener {
	public void onPageSelected(String pageKey);

	public void onPageReleased(String pageKey);
}
