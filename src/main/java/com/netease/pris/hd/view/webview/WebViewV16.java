/*
 * Sets reflectionDisabled at construction, so no private WebView field is read, and makes starting
 * and finishing a selection no-ops. Paging and the base touch handling still apply.
 */
package com.netease.pris.hd.view.webview;

import android.content.Context;
import android.util.AttributeSet;

public class WebViewV16 extends WebViewAdapter {

	public WebViewV16(Context context) {
		super(context);
		setReflectionDisabled(true);
	}

	public WebViewV16(Context context, AttributeSet attrs) {
		super(context, attrs);
		setReflectionDisabled(true);
	}

	public WebViewV16(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setReflectionDisabled(true);
	}

	@Override
	public void startSelection() {
	}

	@Override
	public void finishSelection() {
	}
}
