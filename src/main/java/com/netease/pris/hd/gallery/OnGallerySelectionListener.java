package com.netease.pris.hd.gallery;

import android.view.View;

/**
 * Interface definition for callbacks to be invoked when the selection of a
 * gallery changes.
 */
public interface OnGallerySelectionListener {
	/**
	 * Callback method to be invoked when an item has been selected.
	 * 
	 * @param parent
	 *            The view where the selection happened
	 * @param view
	 *            The child view that was selected
	 * @param position
	 *            The position of the view in the adapter
	 * @param id
	 *            The row id of the item that is selected
	 */
	void onItemSelected(MyAdapterView parent, View view, int position, long id);

	/**
	 * Callback method to be invoked when there is no selected item.
	 * 
	 * @param parent
	 *            The view that now contains no selected item.
	 */
	void onNothingSelected(MyAdapterView parent);
}
