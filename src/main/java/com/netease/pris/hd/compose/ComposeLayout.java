package com.netease.pris.hd.compose;

/**
 * A cell of a composed page: bordered cells take the items with images first, align places the
 * image and direction puts text or photo first.
 */
public class ComposeLayout extends ArrangeCell {

	public boolean bordered;
	public int align;
	public int direction;

}
