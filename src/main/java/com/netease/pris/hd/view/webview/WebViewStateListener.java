package com.netease.pris.hd.view.webview;

import android.webkit.WebView;

/**
 * WebView页面开始结束监听器
 *
 */
public interface WebViewStateListener {

	/**
	 * onPageStarted
	 */
	public void onPageStarted(WebView webView);

	/**
	 * onPageFinished
	 */
	public void onPageFinished(WebView webView);
}
