/*
 * Mutable pair of int coordinates, horizontal and vertical, both defaulting to zero.
 */
package com.netease.pris.hd.compose;

public class Point {
	
	public int horizontal;
	public int vertical;
	
}
