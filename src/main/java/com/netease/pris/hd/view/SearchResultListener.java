/*
 * When the result index changes, updates the selected type and then, if a custom view exists,
 * refreshes its views for the new index.
 */
package com.netease.pris.hd.view;

final class SearchResultListener implements IndexListener {
    final InfoCustomSelfSearchView owner;

    SearchResultListener(InfoCustomSelfSearchView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int index) {
        owner.updateSelectedType();
        if (owner.customView != null) {
            owner.customView.freshViews(index);
        }
    }
}
