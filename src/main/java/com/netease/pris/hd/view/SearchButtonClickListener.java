/*
 * On a click, calls the owning search view's onBackPressed; it starts no search itself.
 */
package com.netease.pris.hd.view;

import android.view.View;

final class SearchButtonClickListener implements View.OnClickListener {
    final InfoCustomSelfSearchView owner;

    SearchButtonClickListener(InfoCustomSelfSearchView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onBackPressed();
    }
}
