/*
 * Plain holder pairing a Rect2 with an untyped Vector of items.
 */
package com.netease.pris.hd.compose;

import java.util.Vector;

public class Page {
	public Rect2 rect;
	public Vector items;
}
