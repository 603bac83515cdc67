/*
 * Lays out children at fixed pixel positions. Each visible child sits at the offsetX and offsetY
 * of its PositionLayoutParams, shifted right by xOffset, and its size comes straight from the
 * params' width and height. Children must carry PositionLayoutParams, or the cast in onLayout
 * fails.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义Layout
 */
public class CustomAbsoluteLayout extends ViewGroup {

    int xOffset;
    
    public CustomAbsoluteLayout(Context context) {
        super(context);
        this.setLongClickable(true);
    }

    /**
     * Only stores the shift, so the children move on the next layout pass.
     */
    public void setXOffset(int offset) {
        xOffset = offset;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                PositionLayoutParams lp = (PositionLayoutParams) view.getLayoutParams();
                int left = lp.offsetX;
                int top = lp.offsetY;
                view.layout(left + xOffset, top, left + xOffset + lp.width, top + lp.height);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
