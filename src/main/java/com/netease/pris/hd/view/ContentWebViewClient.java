/*
 * WebViewClient for an account-binding page owned by an AccountBindBase. It watches for navigation
 * to the owner's auth callback url and intercepts it. Whenever a page finishes or fails, it calls
 * showWebView(false, true).
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ContentWebViewClient extends WebViewClient {
    final AccountBindBase owner;

    ContentWebViewClient(AccountBindBase owner) {
        this.owner = owner;
    }

    public String wrapHtml(String html) {
        // wrapHtml("") yields an empty centered heading, which is used as a blank page.
        return "<h1><center>" + html + "</center></h1>";
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.showWebView(false, true);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v("AppendRessBindBase", "MblogClient onPageStarted url: " + url);
        // A url counts as the callback by prefix, so any query string after the callback url still
        // matches.
        if (url.startsWith(owner.authCallback.callbackUrl)) {

            // The owner's view state is switched and the redirect url handed to the owner before
            // the callback page is replaced with a blank page, so that page's own content is never
            // shown.
            owner.showWebView(true, false);
            owner.handleRedirectUrl(url);
            view.loadDataWithBaseURL(null, wrapHtml(""), "text/html", "UTF-8", null);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        owner.showWebView(false, true);
    }
}
