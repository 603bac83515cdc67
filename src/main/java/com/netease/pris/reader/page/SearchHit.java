package com.netease.pris.reader.page;

/**
 * One match of a full-text search: chapter, paragraph, the matched characters (end inclusive),
 * a snippet around them and where the match lies in the book (0..1).
 */
public class SearchHit {
	public String chapterId;
	public int paragraphIndex;
	public int start;
	public int end;
	public String snippet;
	public int snippetStart;
	public int snippetEnd;
	public float progress;
}
