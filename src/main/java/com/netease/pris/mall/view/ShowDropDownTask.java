/*
 * Opens the search input's drop-down only when it is not already showing.
 */
package com.netease.pris.mall.view;

final class ShowDropDownTask implements Runnable {
	final InfoSearchView owner;
	ShowDropDownTask(InfoSearchView infosearchview) {
		owner = infosearchview;
	}
	@Override
	public void run() {
		if (!owner.searchInput.isPopupShowing()) {
			owner.searchInput.showDropDown();
		}
	}
}
