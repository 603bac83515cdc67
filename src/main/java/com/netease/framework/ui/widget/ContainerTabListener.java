package com.netease.framework.ui.widget;

/**
 * Turns the container's pager to the tab that was tapped.
 */
final class ContainerTabListener implements RadioGroupListener {

	final ContainerView container;

	ContainerTabListener(ContainerView container) {
		this.container = container;
	}

	@Override
	public void onCheckedChanged(int index) {
		if (container.pager != null && index != container.pager.getCurrentItem()) {
			container.pager.setCurrentItem(index, false);
		}
	}
}
