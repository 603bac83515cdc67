package com.netease.pris.template;

import org.json.JSONObject;

import java.util.regex.Matcher;

/**
 * A local article template: its directory, its config.json settings and its template.html,
 * with the places where ReaderTemplates splices a page in (after the head tag opens, before it
 * closes, and at the empty holder div).
 */
public class TemplateInfo {
	private static final String HOLDER_DIV = "<div id=\"holder\"></div>";

	public String templateName;
	public String content;
	public int headIndex;
	public int headEndIndex;
	public int holderIndex;

	private final boolean singleLayout;
	private final int imageScale;
	private final int imageQuality;
	private final JSONObject headImage;

	/**
	 * config: "singleLayout", "imageScale" (percent of the screen width, 100 when absent),
	 * "imageQuality" and an optional "headImage" object with "minWidth", "minHeight" and "scale".
	 */
	public TemplateInfo(JSONObject config, String dir) {
		templateName = dir;
		singleLayout = config.optBoolean("singleLayout", false);
		imageScale = config.optInt("imageScale", 100);
		imageQuality = config.optInt("imageQuality", 0);
		headImage = config.optJSONObject("headImage");
	}

	/**
	 * Keeps the template html and finds its splice points; the html must hold a head element and
	 * the holder div.
	 */
	public void loadContent(String html) {
		content = html;
		Matcher head = ReaderTemplates.headPattern.matcher(html);
		headIndex = head.find() ? head.end() : 0;
		Matcher headEnd = ReaderTemplates.headClosePattern.matcher(html);
		headEndIndex = headEnd.find(headIndex) ? headEnd.start() : headIndex;
		holderIndex = html.indexOf(HOLDER_DIV);
		if (holderIndex < 0) {
			throw new IllegalArgumentException("no holder in template " + templateName);
		}
	}

	public boolean isSingleLayout() {
		return singleLayout;
	}

	public int getImageScale() {
		return imageScale;
	}

	public int getImageQuality() {
		return imageQuality;
	}

	public boolean hasHeadImage() {
		return headImage != null;
	}

	public int getHeadMinWidth() {
		return headImage != null ? headImage.optInt("minWidth", 0) : 0;
	}

	public int getHeadMinHeight() {
		return headImage != null ? headImage.optInt("minHeight", 0) : 0;
	}

	/**
	 * The head picture resized to the head image's scale, or to the given default scale.
	 */
	public String getHeadImageUrl(String url, int defaultScale) {
		int scale = headImage != null ? headImage.optInt("scale", defaultScale) : defaultScale;
		return ReaderTemplates.scaleImageUrl(url, scale);
	}

	public String getImageUrl(String url) {
		return ReaderTemplates.scaleImageUrl(url, imageScale);
	}
}
