/*
 * Refreshes the owner's arrow visibility on each change of the tab strip's scroll position, so the
 * arrows track the current offset.
 */
package com.netease.pris.mall.widget;

import com.netease.framework.ui.widget.OnScrollChangedListener;

final class TitleScrollListener implements OnScrollChangedListener {
    final ScrollChoiceTitle owner;

    TitleScrollListener(ScrollChoiceTitle v){
        this.owner = v;
    }
    
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        owner.updateArrows();
    }
    
}
