/*
 * TextWatcher that forwards the before-change and after-change events to the owning
 * AutoCompleteEditView. onTextChanged does nothing, so the view hears about each edit only on
 * either side of it.
 */
package com.netease.pris.hd.view;

import android.text.Editable;
import android.text.TextWatcher;

class AutoCompleteTextWatcher implements TextWatcher {

	final AutoCompleteEditView view;

	AutoCompleteTextWatcher(AutoCompleteEditView view) {
		this.view = view;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		this.view.afterEditTextChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		this.view.beforeEditTextChanged();
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}
}
