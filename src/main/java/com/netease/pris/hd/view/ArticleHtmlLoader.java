/*
 * Runnable that loads a prepared HTML string into the owning view's web view as UTF-8 text/html,
 * with the template's tag as the base URL.
 */
package com.netease.pris.hd.view;

import com.netease.pris.template.TemplateMeta;

final class ArticleHtmlLoader implements Runnable {
	final ArticleContentView contentView;
	final TemplateMeta htmlContent;
	final String html;

	ArticleHtmlLoader(ArticleContentView view, TemplateMeta templateMeta,
			String html) {
		contentView = view;
		this.htmlContent = templateMeta;
		this.html = html;
	}

	@Override
	public void run() {
		contentView.webView.loadDataWithBaseURL(htmlContent.getTag(), html,
				"text/html", "UTF-8", null);
	}

}
