/*
 * Forwards each getPageStatus call's integer unchanged to the WebAdapter given at construction.
 */
package com.netease.pris.hd.view;

import com.netease.pris.hd.webview.WebAdapter;

public class ArticleJavaScriptInterface {
    private WebAdapter adapter;

    public ArticleJavaScriptInterface(WebAdapter adapter) {
        this.adapter = adapter;
    }

    public void getPageStatus(int currStatus) {
        this.adapter.setPageStatus(currStatus);
    }
}
