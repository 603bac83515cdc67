/*
 * Index listener that selects the matching tab in the item view's custom view, doing nothing while
 * that view is null.
 */
package com.netease.pris.hd.view;

final class SearchProgressListener implements IndexListener {
	
	final InfoCustomItemView view;

	SearchProgressListener(InfoCustomItemView view) {
		this.view = view;
	}

	@Override
	public void onIndexChanged(int index) {
		if (view.customView != null) {
			view.customView.onSelectTab(index);
		}
	}

}
