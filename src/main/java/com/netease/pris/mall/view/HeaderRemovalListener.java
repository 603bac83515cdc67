/*
 * Index-selection callback that removes the banner header from the recommend list when index 0 is
 * selected; other indexes leave the list unchanged.
 */
package com.netease.pris.mall.view;

import com.netease.pris.mall.widget.OnIndexSelectedListener;

final class HeaderRemovalListener implements OnIndexSelectedListener {
    final BookRecommendViewHd recommendView;
    
    HeaderRemovalListener(BookRecommendViewHd recommendView) {
        this.recommendView = recommendView;
    }
    
    @Override
    public void onIndexSelected(int index) {
        if (index == 0) {
            recommendView.listView.removeHeaderView(recommendView.bannerView);
        }
    }
}
