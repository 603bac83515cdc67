/*
 * Clears the drop-down list's selection-hidden flag when a valid position is selected, so the
 * selection is shown again. Selecting nothing does nothing.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.AdapterView;

final class DropDownItemSelectedListener implements AdapterView.OnItemSelectedListener {
    AutoCompleteEditView owner;

    DropDownItemSelectedListener(AutoCompleteEditView autoCompleteEditView) {
        owner = autoCompleteEditView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View arg1, int position,
            long arg3) {

        // Skips INVALID_POSITION and a drop-down list that does not exist yet.
        if (position != AdapterView.INVALID_POSITION && owner.dropDownListView != null) {
            owner.dropDownListView.listSelectionHidden = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
