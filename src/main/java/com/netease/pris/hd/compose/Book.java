/*
 * Plain holder pairing a shelf Layout with an untyped Vector of chapters.
 */
package com.netease.pris.hd.compose;

import java.util.Vector;

public class Book {
	
	public Layout shelf;
	public Vector chapters;
	
}
