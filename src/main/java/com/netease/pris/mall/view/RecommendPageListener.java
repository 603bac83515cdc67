/*
 * On a tab change it stores the index as the BookRecommendView's currentItem and then rebinds the
 * adapter, in that order, so bindAdapter runs with the new index.
 */
package com.netease.pris.mall.view;

import com.netease.framework.ui.widget.RadioGroupListener;

final class RecommendPageListener implements RadioGroupListener {
	final BookRecommendView owner;
	RecommendPageListener(BookRecommendView bookrecommendview) {
		owner = bookrecommendview;
	}
	@Override
	public void onCheckedChanged(int index) {
		owner.currentItem = index;
		owner.bindAdapter();
	}
}
