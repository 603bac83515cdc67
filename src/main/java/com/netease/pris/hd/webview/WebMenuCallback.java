/*
 * Declares one hook, onMenuCreated, which receives a QuickActionMenu.
 */
package com.netease.pris.hd.webview;

import com.netease.pris.hd.widget.QuickActionMenu;

public interface WebMenuCallback {

	/**
	 * onMenuCreated
	 *
	 * @param menu
	 */
	public void onMenuCreated(QuickActionMenu menu);
}
