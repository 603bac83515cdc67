/*
 * Removes the banner header from the owning BookRecommendView's list when index 0 is selected. Any
 * other index changes nothing.
 */
package com.netease.pris.mall.view;

import com.netease.pris.mall.widget.OnIndexSelectedListener;

final class RecommendHeaderListener implements OnIndexSelectedListener {
	final BookRecommendView owner;
	RecommendHeaderListener(BookRecommendView bookrecommendview) {
		owner = bookrecommendview;
	}
	@Override
	public void onIndexSelected(int index) {
		if (index == 0) {
			owner.listView.removeHeaderView(owner.bannerView);
		}
	}
}
