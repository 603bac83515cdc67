/*
 * Uses WebView's own text selection. A long click starts it by rebuilding the menu, and each
 * release while WebView reports selecting moves the menu to that point. finishSelection copies
 * through private WebView methods before resetting. Trackball events are swallowed during
 * selection, and a size change without a selection clears the menu.
 */
package com.netease.pris.hd.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.pris.hd.widget.QuickActionMenu;

public class WebViewV9_V13 extends WebViewAdapter {

	public WebViewV9_V13(Context context) {
		super(context);
	}

	public WebViewV9_V13(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewV9_V13(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void startSelection() {
		refreshSelectionWidget();
	}

	@Override
	public void onWidgetAttached(QuickActionMenu menu) {
		super.onWidgetAttached(menu);
		// Reopens at the window point last stored by dispatchPointerEvent or dispatchPointerAt.
		menu.showMenu(this, pointInWindow[0], pointInWindow[1], 0);

	}

	@Override
	public void finishSelection() {
		copySelectionText();
		isSelectionDone();
		resetSelection();
	}

	@Override
	void onTouchUp(MotionEvent event) {
		if (isTextSelecting()) {
			dispatchPointerEvent(event);
		}
	}

	@Override
	public boolean isTrackballConsumed() {
		return isTextSelecting();
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// A resize clears the menu only when no selection is active.
		if (!isTextSelecting()) {
			clearSelectionWidget();
		}
	}

	@Override
	public boolean performLongClick() {
		startSelection();
		return super.performLongClick();
	}
}
