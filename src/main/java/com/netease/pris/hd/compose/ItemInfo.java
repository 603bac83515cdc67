/*
 * Indexed, labelled, selectable item; its getName and getDescription both return null here.
 */
package com.netease.pris.hd.compose;

public class ItemInfo {

	public int index;
	public String label;
	public boolean selected;
	
	public String getName() {
		return null;
	}
	public String getDescription() {
		return null;
	}
	
}
