package com.netease.pris.template;

/**
 * A page built by ReaderTemplates: its HTML, the base URL its relative links resolve against,
 * and two flags: oldData (the page was built without a template) and translated (the template
 * lays the page out on one column).
 */
public class TemplateMeta {
	private String title;
	private String html;
	private String tag;
	private boolean oldData;
	private boolean translated;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getHtml() {
		return html;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setOldData(boolean oldData) {
		this.oldData = oldData;
	}

	public boolean isOldData() {
		return oldData;
	}

	public void setTranslated(boolean translated) {
		this.translated = translated;
	}

	public boolean isTranslated() {
		return translated;
	}
}
