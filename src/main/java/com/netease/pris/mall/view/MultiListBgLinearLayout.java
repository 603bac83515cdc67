/*
 * A LinearLayout that keeps its pressed state to itself, so a pressed container does not show its
 * children as pressed.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MultiListBgLinearLayout extends LinearLayout {

    public MultiListBgLinearLayout(Context context) {
        super(context);
    }
    
    public MultiListBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // Pressed state is not passed on to the children.
    @Override 
    protected void dispatchSetPressed(boolean pressed) {
        return;
    }

}
