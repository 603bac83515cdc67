/*
 * Dot row for an Indicator: one inflated child per item, each showing a TransitionDrawable that
 * fades to its second layer for the current index. setItemResources must run before the item count
 * changes, because onItemCountChanged builds no dots while either resource id is zero.
 * onIndexChanged then runs the transition on the current dot and resets all others.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.netease.framework.ui.view.DotIndicatorItem;
import com.netease.framework.ui.view.Indicator;

public class AdvDotIndicator extends Indicator {

    private static final String TAG = "SlideDotIndicator";

    private boolean animateActive = false;

    /**
     * Layout inflated per dot; its root must be a DotIndicatorItem.
     */
    private int itemLayoutRes = 0;

    /**
     * Drawable set on each dot; it must resolve to a TransitionDrawable, or the casts below fail.
     */
    private int itemDrawableRes = 0;

    public AdvDotIndicator(Context context) {
        super(context);
    }

    public AdvDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onIndexChanged() {
        // Every child must be a DotIndicatorItem holding a TransitionDrawable. The current dot
        // fades to its second layer over 50 ms, while the other dots snap back to the first layer
        // and clear their index.
        int count = getChildCount();
        int index = getCurrentIndex();

        for (int i = 0; i < count; i++) {
            DotIndicatorItem v = (DotIndicatorItem) getChildAt(i);
            TransitionDrawable d = (TransitionDrawable) v.getDrawable();

            if (i == index) {
                d.startTransition(50);
                if (animateActive) {
                    v.setIndex(i);
                }
            } else {
                d.resetTransition();
                v.clearIndex();
            }
        }
    }

    /**
     * Only stores the ids; it takes effect at the next onItemCountChanged or init.
     */
    public void setItemResources(int layoutId, int drawId) {
        Log.v(TAG, "setAssociateId ");
        itemLayoutRes = layoutId;
        itemDrawableRes = drawId;
    }

    /**
     * Reloads the drawable on each existing dot and then reapplies the current index. The drawable
     * is cleared first so that the new one replaces it.
     */
    public void init(Context context) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            DotIndicatorItem v = (DotIndicatorItem) getChildAt(i);
            v.setImageDrawable(null);
            v.setImageDrawable(getContext().getResources().getDrawable(itemDrawableRes));
            ((TransitionDrawable) v.getDrawable()).setCrossFadeEnabled(true);
        }

        onIndexChanged();
    }

    @Override
    public void onItemCountChanged() {
        // All dots are removed first, so a count of 0 or a missing resource leaves the row empty.
        detachAllViewsFromParent();

        int count = getItemCount();
        if (count > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            Log.v(TAG, "getTotalItems = " + getItemCount());
            // Both ids must be set before dots can be built. For example, with a count of 3, three
            // dots are inflated without a parent and added with wrap-content LinearLayout params.
            if (itemLayoutRes == 0 || itemDrawableRes == 0)
                return;
            for (int i = 0; i < count; i++) {
                DotIndicatorItem child = (DotIndicatorItem) inflater.inflate(itemLayoutRes, null);

                child.setImageDrawable(getContext().getResources().getDrawable(itemDrawableRes));

                TransitionDrawable d = (TransitionDrawable) child.getDrawable();
                d.setCrossFadeEnabled(true);

                addView(child, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
