/*
 * Maps menu item id 1, which the long-press menu adds, to snapToPage on the owner's view; other
 * ids do nothing.
 */
package com.netease.pris.hd.view.webview;

import com.netease.pris.hd.widget.IntListener;

final class SelectionMenuItemListener implements IntListener
{

	final WebViewLongPressListener owner;

	SelectionMenuItemListener(WebViewLongPressListener owner) {
		this.owner = owner;
	}

	@Override
	public void onIntReceived(int data) {
		switch (data) {
		case 1:
			this.owner.webView.snapToPage();
			break;
		}
	}
}
