package com.netease.pris.atom.data;

/**
 * Plain mutable holder. Fields stay null or 0 until a caller assigns them.
 */
public class TagItem {
	
    public String name;
    public String url;
	public int count;

	// display time of an ad image
	public int duration;
}
