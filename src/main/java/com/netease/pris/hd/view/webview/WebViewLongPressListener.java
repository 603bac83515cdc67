/*
 * Long-press and tap handling for the selection-capable view. A long press while idle opens a
 * one-item quick menu at the press point, and SelectionMenuItemListener answers it. A tap up while
 * the hidden shift flag is set clears the selection.
 */
package com.netease.pris.hd.view.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.QuickActionMenu;

/**
 *
 * WebView的长按Listener监听
 *
 */
class WebViewLongPressListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * owner
	 */
	final WebViewV8 webView;

	/**
	 * 构造函数
	 */
	WebViewLongPressListener(WebViewV8 webview) {
		this.webView = webview;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (this.webView.dragState == 0) {
			QuickActionMenu menu = new QuickActionMenu(webView.hostContext);
			menu.addItem(1,
					R.string.arctcle_menu_selection_text);
			menu.setListener(new SelectionMenuItemListener(this));
			menu.showMenu(this.webView, (int) e.getX(), (int) e.getY(), 0);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (this.webView.isShiftPressed()) {
			this.webView.resetSelection();
			// Returns the view to the idle drag state so that a later long press can open the menu
			// again.
			this.webView.dragState = 0;
			return true;
		}

		return super.onSingleTapUp(e);
	}
}
