/*
 * Holds one headline item parsed from JSON and maps it to an AtomEntry whose content is the
 * digest. Through the org.json opt methods, missing fields become empty strings or 0. When imgsrc
 * is not empty, the entry gets a thumbnail link whose href is built from the source with its
 * scheme removed.
 */
package com.netease.news.model;

import com.netease.pris.atom.AtomEntry;
import com.netease.xml.XmlElement;

import org.json.JSONObject;

public class NewsSummary {

	private static final String TITLE_KEY = "title";
	private static final String DOCID_KEY = "docid";
	private static final String PTIME_KEY = "ptime";
	private static final String DIGEST_KEY = "digest";
	private static final String URL_KEY = "url";
	private static final String HAS_IMG_KEY = "hasImg";
	private static final String ORDER_KEY = "order";
	private static final String IMAGE_SRC_KEY = "imgsrc";
	private static final String REPLY_COUNT_KEY = "replyCount";
	private static final String PRIORITY_KEY = "priority";

	String title;
	String docId;
	String publishTime;
	String digest;
	String url;
	int replyCount;
	int order;
	int priority;
	/**
	 * This is read as an int; toEntry ignores it and checks imageSrc instead.
	 */
	int hasImage;
	String imageSrc;

	public NewsSummary(JSONObject obj) {
		this.docId = obj.optString(DOCID_KEY);
		this.title = obj.optString(TITLE_KEY);
		this.replyCount = obj.optInt(REPLY_COUNT_KEY);
		this.order = obj.optInt(ORDER_KEY);
		this.priority = obj.optInt(PRIORITY_KEY);
		this.imageSrc = obj.optString(IMAGE_SRC_KEY);
		this.hasImage = obj.optInt(HAS_IMG_KEY);
		this.digest = obj.optString(DIGEST_KEY);
		this.publishTime = obj.optString(PTIME_KEY);
		this.url = obj.optString(URL_KEY);
	}

	public String getDocId() {
		return docId;
	}

	public String getTitle() {
		return title;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getOrder() {
		return order;
	}

	public int getPriority() {
		return priority;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public int getHasImage() {
		return hasImage;
	}

	public String getDigest() {
		return digest;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getUrl() {
		return url;
	}
	
	public AtomEntry toEntry() {
		AtomEntry entry = new AtomEntry();
		entry.setExtra(true);
		entry.setId(this.docId);
		entry.setTitle(this.title);
		entry.setContent(this.digest);
		if (getImageSrc() != null && getImageSrc().length() > 0) {
			XmlElement link = entry.createChild("link", null);
			link.addAttribute("rel", "x-stanza-cover-image-thumbnail");
			String url;
			if (this.getImageSrc().startsWith("http://")) {
				url = this.getImageSrc().substring("http://".length());
			} else {
				int index = this.getImageSrc().indexOf("//");
				url = this.getImageSrc().substring(index + "//".length());
			}
			link.addAttribute("href", String.format("http://img.news.example/i/%s.110x90.auto.jpg", url));
		}
		return entry;
	}
}
