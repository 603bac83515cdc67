/*
 * Passes drop-down item clicks to the edit view's onDropDownItemClick, dropping the parent
 * AdapterView argument.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.AdapterView;

class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener {
	final AutoCompleteEditView editView;

	AutoCompleteItemClickListener(AutoCompleteEditView view) {
		this.editView = view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long l) {
		this.editView.onDropDownItemClick(view, pos, l);
	}
}
