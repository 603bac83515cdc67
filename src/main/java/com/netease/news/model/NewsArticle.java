/*
 * Holds one article parsed from JSON and turns it into an AtomEntry. Through the org.json opt
 * methods, missing strings become empty and missing numbers or flags become 0 or false. The images
 * field stays null when there is no img array. toEntry swaps each image's ref marker in the body
 * for a floated div holding an img whose id is the image's 1-based position.
 */
package com.netease.news.model;

import com.netease.pris.atom.AtomEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsArticle {

	private static final String DOCID_KEY = "docid";
	private static final String BODY_KEY = "body";
	private static final String TITLE_KEY = "title";
	private static final String REPLY_BOARD_KEY = "replyBoard";
	private static final String REPLY_COUNT_KEY = "replyCount";
	private static final String SOURCE_KEY = "source";
	private static final String HAS_NEXT_KEY = "hasNext";
	private static final String IMG_KEY = "img";
	private static final String REF_KEY = "ref";
	private static final String ALT_KEY = "alt";
	private static final String SRC_KEY = "src";
	private static final String PTIME_KEY = "ptime";

	String docId;
	String body;
	String title;
	String replyBoard;
	String source;
	int replyCount;
	boolean hasNext;
	/**
	 * This is null when the JSON has no img array, and both parseArticle and toEntry check for
	 * that.
	 */
	NewsImage[] images;
	String publishTime;

	public NewsArticle(JSONObject obj) {
		this.docId = obj.optString(DOCID_KEY);
		this.body = obj.optString(BODY_KEY);
		this.title = obj.optString(TITLE_KEY);
		this.replyBoard = obj.optString(REPLY_BOARD_KEY);
		this.replyCount = obj.optInt(REPLY_COUNT_KEY);
		this.source = obj.optString(SOURCE_KEY);
		this.hasNext = obj.optBoolean(HAS_NEXT_KEY);
		JSONArray array = obj.optJSONArray(IMG_KEY);
		if (array != null) {
			// The array has one slot per JSON element, in the same order.
			images = new NewsImage[array.length()];
			for (int i = 0; i < this.images.length; i++) {
				this.images[i] = new NewsImage(array.optJSONObject(i));
			}
		}
		this.publishTime = obj.optString(PTIME_KEY);
	}

	public String getDocId() {
		return docId;
	}

	public String getBody() {
		return body;
	}

	public String getTitle() {
		return title;
	}

	public String getReplyBoard() {
		return replyBoard;
	}

	public String getSource() {
		return source;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public boolean hasNext() {
		return hasNext;
	}

	public NewsImage[] getImages() {
		return images;
	}

	public String getPublishTime() {
		return publishTime;
	}
	
	public AtomEntry toEntry() {
		AtomEntry entry = new AtomEntry();
		entry.setExtra(true);
		entry.setId(this.docId);
		entry.setTitle(this.title);
		if (images != null) {
			for (int i=0;i<images.length;i++) {
				// An empty ref is skipped, since String.replace with an empty target would insert
				// the div between every character.
				if (this.images[i].getRef().length() == 0) {
					continue;
				}
				// The body field itself is rewritten, so getBody returns the new HTML after
				// toEntry. For example, the second image's ref becomes a div with img id='2'.
				this.body = this.body.replace(this.images[i].getRef(), "<div style=\"width:145px;height:138px;float:right;clear:right;overflow:hidden;\">" + String.format("<img src='' id='%d'/>", i+1) + "</div>");
			}
		}
		entry.setContent(this.body);
		return entry;
	}
	
}
