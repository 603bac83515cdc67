/*
 * Radio-group callback that records the checked index as the recommend view's current item and
 * then rebinds its adapter; the index is stored before bindAdapter is called.
 */
package com.netease.pris.mall.view;

import com.netease.framework.ui.widget.RadioGroupListener;

final class RecommendSelectionListener implements RadioGroupListener{
    final BookRecommendViewHd recommendView;

    RecommendSelectionListener(BookRecommendViewHd recommendView) {
        this.recommendView = recommendView;
    }
    
    @Override
    public void onCheckedChanged(int index) {
        recommendView.currentItem = index;
        recommendView.bindAdapter();
    }
}
