/*
 * Click listener for an AutoCompleteEditView: it always shows the owner's filter first, then
 * passes the click on to the optional delegate, which the owner can assign directly.
 */
package com.netease.pris.hd.view;

import android.view.View;

class AutoCompleteClickListener implements android.view.View.OnClickListener {
    View.OnClickListener delegate;
    final AutoCompleteEditView owner;

    AutoCompleteClickListener(AutoCompleteEditView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        
        // delegate show filter.
        owner.showFilter();

        if (delegate != null) {
            delegate.onClick(v);
        }

    }
}
