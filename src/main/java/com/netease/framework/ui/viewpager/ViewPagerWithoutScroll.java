/*
 * ViewPager whose swipe paging is off until setScrollEnabled(true) is called.
 */
package com.netease.framework.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerWithoutScroll extends ViewPager {

    private boolean scrollEnabled = false;

    public ViewPagerWithoutScroll(Context context) {
        this(context, null);
    }
    
    public ViewPagerWithoutScroll(Context context, AttributeSet ats) {
        super(context, ats);
    }

    public void setScrollEnabled(boolean enable) {
        scrollEnabled = enable;
    }

    /**
     * When disabled, ACTION_DOWN still reaches the superclass so that its tracking starts from a
     * fresh gesture. Every later event is refused, so children keep the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!scrollEnabled && e.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false while disabled means the pager never consumes touches itself.
        return scrollEnabled ? super.onTouchEvent(e) : false;
    }
}
