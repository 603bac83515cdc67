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
			owner.owner.sharePanel.show();
			break;
		case 2:
			owner.owner.editNote();
			break;
		case 3:
			owner.owner.reload();
			break;
		case 4:
			owner.owner.editStyle();
			break;
		// 5 and 6 only switch the menu's sub-menu with true and false; unknown ids are ignored.
		case 5:
			menu.switchToSubMenu(true);
			break;
		case 6:
			menu.switchToSubMenu(false);
			break;
		case 7:
			owner.owner.addBookmark();
			break;
		case 8:
			owner.owner.removeBookmarks();
			break;
		case 9:
			owner.owner.showBookmarkList();
			break;
		}
	}

}
