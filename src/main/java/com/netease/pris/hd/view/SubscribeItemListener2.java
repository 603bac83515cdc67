package com.netease.pris.hd.view;

/**
 * Notified when a SubscribeListItem's minus button or info (about) button is clicked.
 */
public interface SubscribeItemListener2 {
	
	void onMinusClicked(SubscribeListItem item);
	
	void onAboutClicked(SubscribeListItem item, boolean editMode);
	
}
