/*
 * The factory builds this web view for SDK 9 to 13, and it uses the platform's own text selection.
 * A long press or a selection change shows the selection menu at the stored cursorLocation. While
 * a selection is active, the touch-up of each gesture is also passed to dispatchTouchSelection.
 * Committing copies the selected text, then finishes and resets the selection.
 */
package com.netease.pris.hd.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.pris.hd.widget.QuickActionMenu;

/**
 * Relies on WebView's own selection and shows the menu at the last position stored in
 * cursorLocation.
 */
public class WebV9_V13 extends WebAdapter {

	public WebV9_V13(Context context) {
		super(context);
	}

	public WebV9_V13(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSelectionChanged() {
		showSelectionMenu();
	}

	@Override
	public void onShowMenu(QuickActionMenu menu) {
		super.onShowMenu(menu);
		menu.showMenu(this, cursorLocation[0], cursorLocation[1], 0);
	}

	@Override
	public void onSelectionCommit() {
		copySelectionText();
		finishSelection();
		resetSelection();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the ACTION_UP during a selection is dispatched, and super still receives every
		// event.
		if (event.getAction() == MotionEvent.ACTION_UP && isSelectingText()) {
			dispatchTouchSelection(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean isSelectionExtended() {
		return isSelectingText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// A resize during a selection keeps the menu; otherwise the menu is hidden.
		if (!isSelectingText()) {
			hideSelectionMenu();
		}
	}

	@Override
	public boolean performLongClick() {
		// The menu is shown before the platform handles the long click.
		onSelectionChanged();
		return super.performLongClick();
	}
}
