package com.netease.framework.ui.adapter;

import android.view.View;

/**
 * view holder caching the payload bound to an entry layout
 */
public class EntryViewHolder {
	public BuckedEntryLayout entryLayout;
	public Object payload;  // implement any class to cache supplied item data
	
	public void reset() {
		
	}
	
	/**
	 * Receives the entry layout once, right after reflective creation.
	 */
	public void bind(View layout) {
		
	}
}
