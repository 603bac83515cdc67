package com.netease.pris.hd.gallery;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when gallery item was
 * long clicked.
 */
public interface OnItemLongClickListener {
	/**
	 * @return true if the event was handled, false otherwise.
	 */
	boolean onItemLongClick(MyAdapterView parent, View view, int position, long id);
}
