/*
 * Image entry of an article; its ref marks its place in the body.
 */
package com.netease.news.model;

import org.json.JSONObject;

public class NewsImage {

	String ref;
	String alt;
	String src;

	public NewsImage(JSONObject obj) {
		this.ref = obj.optString("ref");
		this.alt = obj.optString("alt");
		this.src = obj.optString("src");
	}

	public String getRef() {
		return ref;
	}

	public String getAlt() {
		return alt;
	}

	public String getImageUrl() {
		return String.format("http://proxy.images.example/image?url=http://img.news.example/i/%s.220x220.auto.jpg", this.src.replaceFirst("^https?://", ""));
	}
}
