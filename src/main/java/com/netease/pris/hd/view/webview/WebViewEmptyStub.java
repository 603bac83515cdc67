/*
 * Declares another empty package-private class with no members at all.
 */
package com.netease.pris.hd.view.webview;

class WebViewEmptyStub {
}
