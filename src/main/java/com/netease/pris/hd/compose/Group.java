/*
 * Plain holder pairing a Path2 layer with an untyped Vector of items.
 */
package com.netease.pris.hd.compose;

import java.util.Vector;

public class Group {
	
	public Path2 layer;
	public Vector items;
	
}
