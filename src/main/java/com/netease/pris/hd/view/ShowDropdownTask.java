/*
 * Runnable that asks the auto-complete view to show its suggestion list.
 */
package com.netease.pris.hd.view;

import android.widget.PopupWindow;

class ShowDropdownTask implements Runnable {
    final AutoCompleteEditView owner;

    ShowDropdownTask(AutoCompleteEditView autocompleteedittextview) {
        owner = autocompleteedittextview;
    }

    @Override
    public void run() {
        ((PopupWindow) null).setInputMethodMode(2);
        owner.showSuggestionList();
    }
}
