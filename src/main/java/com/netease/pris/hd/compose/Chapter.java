/*
 * Plain holder pairing a Page with an untyped Vector of nodes.
 */
package com.netease.pris.hd.compose;

import java.util.Vector;

public class Chapter {
	public Page page;
	public Vector nodes;
}
