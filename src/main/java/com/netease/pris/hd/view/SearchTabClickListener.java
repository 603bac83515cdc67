/*
 * On a click, opens the owner's bind view for the FeedType given at construction, whichever view
 * was clicked.
 */
package com.netease.pris.hd.view;

import android.view.View;

import com.netease.pris.atom.FeedType;

final class SearchTabClickListener implements View.OnClickListener {
    final InfoCustomSelfSearchView owner;
    final FeedType type;

    SearchTabClickListener(InfoCustomSelfSearchView owner, FeedType type) {
        super();
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        owner.showBindView(type);
    }
}
