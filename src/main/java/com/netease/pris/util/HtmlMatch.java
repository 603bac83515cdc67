package com.netease.pris.util;

/**
 * A match in an html text: the matched text, its position, and how much a rewrite of it
 * changed the length (shift).
 */
public class HtmlMatch {
	public String text;
	public String tag;
	public int start;
	public int end;
	public int shift;

	public HtmlMatch(String text, int start, int end) {
		this.text = text;
		this.tag = text;
		this.start = start;
		this.end = end;
	}
}
