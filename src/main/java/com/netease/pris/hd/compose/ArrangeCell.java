package com.netease.pris.hd.compose;

/**
 * One cell of a page: position and size in pixels inside the page, and its divider code (type).
 */
public class ArrangeCell {

	public int x;
	public int y;
	public int width;
	public int height;
	public int type;

}
