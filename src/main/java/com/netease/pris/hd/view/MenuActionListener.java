/*
 * Takes an integer action from a QuickActionMenu and dispatches it to owner.owner or to the menu
 * itself. Depending on the action, that commits the web view selection, calls one of the
 * set...Listener methods, or switches the menu's sub menu.
 */
package com.netease.pris.hd.view;

import com.netease.pris.hd.widget.IntListener;
import com.netease.pris.hd.widget.QuickActionMenu;

final class MenuActionListener implements IntListener {
	
	final ContextMenuBuilder owner;
	
	final QuickActionMenu menu;

	MenuActionListener(ContextMenuBuilder owner,
			QuickActionMenu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	// action ids of the quick action menu items
	@Override
	public void onIntReceived(int action) {
		switch (action) {
		case 1:
			owner.owner.webView.onSelectionCommit();
			break;
		case 2:
			owner.owner.setScrollListener();
			break;
		case 3:
			owner.owner.setPageListener();
			break;
		case 4:
			owner.owner.setTouchListener();
			break;
		case 5:
			// Actions 5 and 6 call switchToSubMenu with true and false respectively; numbers
			// outside 1 to 9 match no case and do nothing.
			menu.switchToSubMenu(true);
			break;
		case 6:
			menu.switchToSubMenu(false);
			break;
		case 7:
			owner.owner.setRefreshListener();
			break;
		case 8:
			owner.owner.setOrientationListener();
			break;
		case 9:
			owner.owner.setLoadListener();
			break;
		}
	}

}
