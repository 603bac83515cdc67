/*
 * Keeps an AutoCompleteEditView's drop-down in step with changes to its adapter's data.
 */
package com.netease.pris.hd.view;

import android.database.DataSetObserver;

class AutoCompleteDataObserver extends DataSetObserver {
	final AutoCompleteEditView editView;

	AutoCompleteDataObserver(AutoCompleteEditView view) {
		this.editView = view;
	}

	@Override
	public void onChanged() {
		// An open popup is redrawn at once. A closed one with an adapter gets an
		// AdapterCountRunnable posted to the view's queue instead.
		if (this.editView.isPopupShowing()) {
			this.editView.showDropDown();
		} else if (this.editView.adapter != null) {
			this.editView.post(new AdapterCountRunnable(this));
		}
	}

	@Override
	public void onInvalidated() {
		// A drop-down flagged as always visible stays open even when the data is invalidated.
		if (!this.editView.dropDownAlwaysVisible) {
			this.editView.dismissDropDown();
		}
	}
}
