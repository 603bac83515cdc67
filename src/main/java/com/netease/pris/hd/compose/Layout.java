/*
 * Holds a Margin together with an untyped Vector of child elements.
 */
package com.netease.pris.hd.compose;

import java.util.Vector;

public class Layout {
	
	public Margin margin;
	public Vector children;
	
}
