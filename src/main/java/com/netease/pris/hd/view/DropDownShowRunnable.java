/*
 * Shows the owner's drop-down later, but only if the anchor view exists and is attached to a
 * window; otherwise the run does nothing.
 */
package com.netease.pris.hd.view;

import android.view.View;

final class DropDownShowRunnable implements Runnable {
    AutoCompleteEditView owner;

    DropDownShowRunnable(AutoCompleteEditView autoCompleteEditView) {
        this.owner = autoCompleteEditView;
    }

    @Override
    public void run() {
        View view = owner.getDropDownAnchor();
        if (view != null && view.getWindowToken() != null) {
            owner.showDropDown();
        }
    }
}
