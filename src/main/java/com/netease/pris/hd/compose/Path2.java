/*
 * An origin Point together with an untyped Vector of points.
 */
package com.netease.pris.hd.compose;

import java.util.Vector;

public class Path2 {

	public Point origin;
	public Vector points;
	
}
