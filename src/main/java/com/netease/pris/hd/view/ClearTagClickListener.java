/*
 * Clears the owner's tag text and hides the owner view. It then calls the listener's onDone if one
 * is set.
 */
package com.netease.pris.hd.view;

import android.view.View;

final class ClearTagClickListener implements View.OnClickListener {
    final AccountRetweetTagItemView owner;

    ClearTagClickListener(AccountRetweetTagItemView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.tagEdit.setText(null);
        owner.setVisibility(View.GONE);
        if (owner.listener != null) {
            owner.listener.onDone();
        }
    }
}
