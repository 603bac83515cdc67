/*
 * Topic tag read from its tid and tname fields and turned into an AtomEntry whose id is tid and
 * whose title is tname.
 */
package com.netease.news.model;

import com.netease.pris.atom.AtomEntry;
import com.netease.xml.XmlElement;

import org.json.JSONObject;

public class NewsTag {

	private static final String TID_KEY = "tid";
	private static final String TNAME_KEY = "tname";

	String tagName;
	String tagId;

	public NewsTag(JSONObject obj) {
		this.tagName = obj.optString(TNAME_KEY);
		this.tagId = obj.optString(TID_KEY);
	}

	public String getTagName() {
		return tagName;
	}

	public String getTagId() {
		return tagId;
	}
	
	public AtomEntry toEntry() {
		AtomEntry entry = new AtomEntry();
		entry.setExtra(true);
		entry.setId(this.tagId);
		entry.setTitle(this.tagName);
		// Every tag entry carries an empty link whose href is the fixed text "0".
		XmlElement link = entry.addEmptyChild("link");
		link.addAttribute("href", "0");
		return entry;
	}
}
