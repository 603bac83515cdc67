/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.netease.pris.hd.view.webview;

class WebViewEmptyHolder {
}
