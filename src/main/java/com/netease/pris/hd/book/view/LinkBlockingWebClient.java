/*
 * WebView client that returns true for every URL loading request, telling the WebView the app
 * handled it, so clicked links do not navigate.
 */
package com.netease.pris.hd.book.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkBlockingWebClient extends WebViewClient {
	final ShowTranslateWebRunnable translateRunnable;
	LinkBlockingWebClient(ShowTranslateWebRunnable runnable){
		super();
		this.translateRunnable = runnable;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		return true;
	}
}
