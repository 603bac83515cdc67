/*
 * WebView client for an account bind page that shows the web view once a page finishes loading or
 * fails, and intercepts the OAuth callback URL.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RetweetBindWebViewClient extends WebViewClient {

	final AccountRetweetBindView view;

	RetweetBindWebViewClient(AccountRetweetBindView view) {
		this.view = view;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.view.showWebView(true);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A URL starting with the bind callback URL hides the web view and goes to
		// handleOauthCallback. The web view then loads an empty wrapped HTML page rather than the
		// default handling.
		if (url.startsWith(this.view.bindCallback.callbackUrl)) {
			this.view.showWebView(false);
			this.view.handleOauthCallback(url);
			view.loadDataWithBaseURL(null,
					AccountRetweetBindView.wrapHtml(""), "text/html", "UTF-8",
					null);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		this.view.showWebView(true);
	}
}
