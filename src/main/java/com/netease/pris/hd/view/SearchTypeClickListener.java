/*
 * On a click, calls the owner's showBindView with the FeedType fixed at construction, no matter
 * which view fired.
 */
package com.netease.pris.hd.view;

import android.view.View;

import com.netease.pris.atom.FeedType;

final class SearchTypeClickListener implements View.OnClickListener {
    final InfoCustomSelfSearchView owner;
    final FeedType type;

    SearchTypeClickListener(InfoCustomSelfSearchView owner, FeedType type) {
        super();
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        owner.showBindView(type);
    }
}
