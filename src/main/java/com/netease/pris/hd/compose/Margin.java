/*
 * Four public int insets (left, top, right, bottom), with no units enforced.
 */
package com.netease.pris.hd.compose;

public class Margin {

	public int left;
	public int top;
	public int right;
	public int bottom;
	
}
