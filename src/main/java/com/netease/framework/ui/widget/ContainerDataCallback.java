package com.netease.framework.ui.widget;

import com.netease.framework.ui.viewpager.PageItem;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;

/**
 * Builds the container's pages from the categories of its kind (bookstore: the book categories,
 * else the info categories), then opens the pending tab or else the default one.
 */
final class ContainerDataCallback extends PrisCallback {

	final ContainerView container;

	ContainerDataCallback(ContainerView container) {
		this.container = container;
	}

	@Override
	public void onCategoriesEvent(int subcode, SubCenterCategory[] categories, boolean changed) {
		boolean bookstore = ContainerView.BOOKSTORE_TYPE.equals(container.containerType);
		if (categories == null || bookstore != changed) {
			return;
		}
		SubscribeManager.getInstance().removeCallback(this);
		PageItem[] items = new PageItem[categories.length];
		for (int i = 0; i < categories.length; i++) {
			items[i] = new PageItem();
			items[i].category = categories[i];
		}
		container.setupViews(items);
		int tab = container.pendingTab >= 0 ? container.pendingTab : container.defaultTab;
		container.pendingTab = -1;
		if (container.tabGroup != null && container.pager != null && tab > 0
				&& tab < container.pager.getAdapter().getCount()) {
			container.tabGroup.setCheckedIndex(tab);
			container.pager.setCurrentItem(tab, false);
		}
	}
}
