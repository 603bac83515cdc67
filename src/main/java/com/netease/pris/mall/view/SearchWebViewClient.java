/*
 * Intercepts link loads in the popular-words page. A link with the words-click prefix has its
 * URL-decoded words put in the input, with the cursor at the end, and searched. Every URL is kept
 * out of the WebView, matching or not.
 */
package com.netease.pris.mall.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

final class SearchWebViewClient extends WebViewClient {
	final InfoSearchView owner;
	
	SearchWebViewClient(InfoSearchView infosearchview) {
		owner = infosearchview;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		// 如果url协议类型为查询点击，则获得点后的词语，添加查询提示，文本框内添加该词
		if (url.startsWith("web:getwordsclick;words=")) {
			String words = URLDecoder.decode(url.substring("web:getwordsclick;words=".length()));
			owner.suggestAdapter.setEnabled(true);
			owner.searchInput.setText(words);
			owner.searchInput.setSelection(words.length());
			//调用搜索
			owner.search(words);
		}
		// Returning true stops the WebView from loading the URL itself.
		return true;
	}
}
