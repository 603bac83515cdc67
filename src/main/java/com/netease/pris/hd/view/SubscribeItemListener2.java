package com.netease.pris.hd.view;

/**
 * Notified when a SubscribeListItem is clicked or its checked state changes.
 */
public interface SubscribeItemListener2 {
	
	void onMinusClicked(SubscribeListItem item);
	
	void onItemCheckChanged(SubscribeListItem item, boolean isChecked);
	
}
