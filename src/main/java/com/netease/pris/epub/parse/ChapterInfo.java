package com.netease.pris.epub.parse;

/**
 * An entry of a book's table of contents, read from the NCX: its id, title, the file it points
 * at (src, which may end in #anchor), its nesting level and reading order, and the paid-book
 * data the server adds (md5, allowPreview, vip) or that the catalog supplies.
 */
public class ChapterInfo {
	public String id;
	public String title = "";
	public String src;
	public String link;
	public int level;
	public int playOrder;
	public String md5;
	public int allowPreview;
	public int vip;
	public int payStatus;
	public int layoutType;
	public int renderType;
	public String fileKey;
	public String fileName;
	public int price;

	public ChapterInfo(int playOrder, int level) {
		this.playOrder = playOrder;
		this.level = level;
	}
}
