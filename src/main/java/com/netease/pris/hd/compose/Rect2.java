/*
 * Mutable rectangle stored as four int edges: left, top, right and bottom.
 */
package com.netease.pris.hd.compose;

public class Rect2 {
	
	public int left;
	public int top;
	public int right;
	public int bottom;
	
}
