/*
 * Holds a list row's thumbnail, title, container and bound-URL buffer for the CategoryListAdapter
 * given as owner.
 */
package com.netease.pris.hd.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewHolder for list item
 * 
 */
class ListItemHolder {
	ImageView thumb;
	TextView title;
	LinearLayout container;
	StringBuilder boundUrl;

	final CategoryListAdapter owner;

	ListItemHolder(CategoryListAdapter owner) {
		this.owner = owner;
	}
}
