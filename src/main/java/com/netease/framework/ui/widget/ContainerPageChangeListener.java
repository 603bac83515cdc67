/*
 * Keeps the container in step with its pager. When a page is selected, every other page stops
 * listening for keys and configuration changes. The selected page then starts listening, its tab
 * is checked, and the host shows its header.
 */
package com.netease.framework.ui.widget;

import android.support.v4.view.ViewPager;

import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.viewpager.PageAdapter;

/**
 * Moves key and configuration listening to the page now shown, checks its tab and shows its
 * header in the host.
 */
final class ContainerPageChangeListener implements ViewPager.OnPageChangeListener {

	final ContainerView container;

	ContainerPageChangeListener(ContainerView container) {
		this.container = container;
	}

	@Override
	public void onPageSelected(int position) {
		ViewPager pager = container.pager;
		// Pages can be reached only through a PageAdapter. With another adapter, or with no pager,
		// nothing is changed.
		if (pager == null || !(pager.getAdapter() instanceof PageAdapter)) {
			return;
		}
		PageAdapter adapter = (PageAdapter) pager.getAdapter();
		// All other pages are turned off first, so at most one page listens at a time.
		for (int i = 0; i < adapter.getCount(); i++) {
			BasePage page = adapter.getPage(i);
			if (page != null && i != position) {
				page.setKeyListening(false);
				page.setConfigListening(false);
				page.setSelected(false);
			}
		}
		BasePage page = adapter.getPage(position);
		// A page not yet created at this position stops here, and then no page is left listening.
		if (page == null) {
			return;
		}
		page.setKeyListening(true);
		page.setConfigListening(true);
		page.setSelected(true);
		if (container.tabGroup != null) {
			// setCheckedIndex tells only the group listener, not the tab listener.
			container.tabGroup.setCheckedIndex(position);
		}
		if (container.host != null) {
			// The host gets a new header from the page each time a page is selected.
			container.host.setHeaderView(page.createHeaderView());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
