package com.netease.pris.reader.page;

/**
 * A bookmark: a position in a chapter (paragraph index and character offset) with the text
 * shown for it.
 */
public class Bookmark {
	public long id;
	public String bookId;
	public String text;
	public String title;
	public String chapter;
	public int paragraph;
	public int word;
	public float percentage;
	public long creationTime;
	public long modificationTime;
}
