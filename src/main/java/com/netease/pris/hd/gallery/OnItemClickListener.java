package com.netease.pris.hd.gallery;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when gallery item was
 * clicked.
 */
public interface OnItemClickListener {
	/**
	 * position is the adapter position and id is that item's row id.
	 */
	void onItemClick(MyAdapterView parent, View view, int position, long id);
}
