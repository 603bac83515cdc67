package com.netease.pris.hd.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.IntListener;
import com.netease.pris.hd.widget.QuickActionMenu;

/**
 * Long press listener of WebV8: offers "select text", which starts the selection.
 */
class WebV8GestureListener extends GestureDetector.SimpleOnGestureListener implements IntListener {

	/**
	 * owner
	 */
	final WebV8 webView;

	WebV8GestureListener(WebV8 webview) {
		this.webView = webview;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// The menu is offered only while dragState is STATE_IDLE.
		if (this.webView.dragState == WebV8.STATE_IDLE) {
			QuickActionMenu menu = new QuickActionMenu(webView.context);
			menu.addItemResource(1, R.string.arctcle_menu_selection_text);
			menu.setListener(this);
			menu.showMenu(this.webView, (int) e.getX(), (int) e.getY(), 0);
		}
	}

	@Override
	public void onIntReceived(int data) {
		// Id 1 is the item added above; other ids are ignored.
		if (data == 1) {
			this.webView.onSelectionChanged();
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// While shift is held, a tap clears the selection and dragState and is consumed.
		if (this.webView.isShiftPressed()) {
			this.webView.resetSelection();
			this.webView.dragState = WebV8.STATE_IDLE;
			return true;
		}

		return super.onSingleTapUp(e);
	}
}
