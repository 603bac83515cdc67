/*
 * Subclass of WebViewV8 whose overrides do the same as WebViewV8: starting delegates, finishing
 * copies then resets, and detaching delegates.
 */
package com.netease.pris.hd.view.webview;

import android.content.Context;
import android.util.AttributeSet;

public class WebViewV8Early extends WebViewV8 {

	public WebViewV8Early(Context context) {
		super(context);
	}

	public WebViewV8Early(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewV8Early(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void startSelection() {
		super.startSelection();
	}

	@Override
	public void finishSelection() {
		commitCopyText();
		resetSelection();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
