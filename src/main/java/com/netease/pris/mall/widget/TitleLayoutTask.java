/*
 * Posted by ScrollChoiceTitle to give every tab the fixed itemWidth in pixels, creating
 * full-height layout params when a tab has none. Setting new params requests layout, and
 * pendingLayout tells the owner's next onLayout to refresh the arrows and recentre the selection.
 */
package com.netease.pris.mall.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

final class TitleLayoutTask implements Runnable {
    final ScrollChoiceTitle owner;

    TitleLayoutTask(ScrollChoiceTitle v){
        this.owner = v;
    }
    
    @Override
    public void run() {
        int count = owner.contentLayout.getChildCount();

        // With no tabs, pendingLayout is left unchanged.
        if (count == 0) {
            return;
        }

        int scrollWidth = owner.scrollView.getWidth();
        int itemWidth = owner.itemWidth;

        for (int n = 0; n < count; n++) {
            View item = owner.contentLayout.getChildAt(n);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item
                    .getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(itemWidth,
                        ViewGroup.LayoutParams.FILL_PARENT);
            }
            
            params.width = itemWidth;
            owner.pendingLayout = true;

            item.setLayoutParams(params);
        }
    }
}
