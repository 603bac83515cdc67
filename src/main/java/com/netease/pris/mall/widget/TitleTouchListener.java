/*
 * When the finger lifts from the tab strip, snaps the tab nearest the centre into the middle.
 */
package com.netease.pris.mall.widget;

import android.view.MotionEvent;
import android.view.View;

final class TitleTouchListener implements View.OnTouchListener {

    final ScrollChoiceTitle owner;

    TitleTouchListener(ScrollChoiceTitle v){
        this.owner = v;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // Returning true consumes the up event, so the scroll view's own handler never sees it;
        // other actions pass through.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.snapToCenter();
            result = true;
        }
        return result;
    }
    
}
