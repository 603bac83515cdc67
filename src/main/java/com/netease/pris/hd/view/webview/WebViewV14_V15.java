/*
 * Starts a selection by invoking WebView's private selectText and rebuilding the menu. If WebView
 * then reports selecting, the menu is shown at the last touch point read from private mLastTouchX
 * and mLastTouchY; otherwise the selection is reset. Finishing, touch and trackball handling are
 * inherited from WebViewV9_V13.
 */
package com.netease.pris.hd.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class WebViewV14_V15 extends WebViewV9_V13 {

	public WebViewV14_V15(Context context) {
		super(context);
	}

	public WebViewV14_V15(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewV14_V15(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void startSelection() {
		selectTextNative();
		refreshSelectionWidget();
		if (isTextSelecting()) {
			int lastX = getLastTouchX();
			int lastY = getLastTouchY();
			// -1 from either getter means the field could not be read, so the menu is not placed.
			if (lastX != -1 && lastY != -1) {
				dispatchPointerAt(lastX, lastY);
			}
		} else {
			resetSelection();
		}
	}

	private Field lastTouchXField;
	private Field lastTouchField;

	/**
	 * Returns -1 when the private field cannot be read; the Field is cached after the first
	 * lookup.
	 */
	protected int getLastTouchX() {
		int value = -1;
		try {
			if (lastTouchXField == null) {
				lastTouchXField = WebView.class
						.getDeclaredField("mLastTouchX");
				lastTouchXField.setAccessible(true);
			}
			value = lastTouchXField.getInt(this);
		} catch (Exception e) {

		}
		return value;
	}

	protected int getLastTouchY() {
		int value = -1;
		try {
			if (lastTouchField == null) {
				lastTouchField = WebView.class
						.getDeclaredField("mLastTouchY");
				lastTouchField.setAccessible(true);
			}
			value = lastTouchField.getInt(this);
		} catch (Exception e) {

		}
		return value;
	}
}
