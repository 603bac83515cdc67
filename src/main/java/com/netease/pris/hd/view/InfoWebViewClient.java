/*
 * Web view client for the bind page. When a page starts loading at the callback url, the url is
 * handed to the owner and a blank page replaces it. A finished page and a load error both switch
 * the owner's display back with showWebView(false, true).
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the bind page and catches the redirect to owner.bindHandler.callbackUrl.
 */
class InfoWebViewClient extends WebViewClient {
    final InfoCustomBindView owner;

    InfoWebViewClient(InfoCustomBindView owner) {
        this.owner = owner;
    }

    /**
     * For an empty body this gives <h1><center></center></h1>, the blank page shown in place of
     * the callback url.
     */
    public String wrapHtml(String body) {
        return (new StringBuilder()).append("<h1><center>").append(body).append("</center></h1>").toString();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.showWebView(false, true);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(InfoCustomBindView.TAG, (new StringBuilder()).append("MblogClient onPageStarted url: ").append(url)
                .toString());
        // A prefix match is used, so callback urls that carry query parameters are still caught.
        if (url.startsWith(owner.bindHandler.callbackUrl)) {

            owner.showWebView(true, false);
            owner.handleCallbackUrl(url);
            // Loading blank local content stops the callback url itself from being shown in the
            // view.
            view.loadDataWithBaseURL(null, wrapHtml(""), "text/html", "UTF-8", null);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.showWebView(false, true);
    }
}
