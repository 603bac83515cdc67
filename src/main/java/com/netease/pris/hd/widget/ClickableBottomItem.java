/*
 * Base class for a selectable bottom-bar item. Subclasses build its view and react to check
 * changes, while setChecked broadcasts the item's type whenever the item becomes checked.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class ClickableBottomItem {
    protected Context context;
    public final int type;
    public final String label;
    private boolean checked;

    public static final String ACTION_CLICK_BOTTOM = "action_click_bottom_receiver";
    public static final String EXTRA_CLICK_BOTTOM_TYPE = "action_click_bottom_receiver_type";

    public ClickableBottomItem(Context context, int type, String label) {
        checked = false;

        this.context = context;
        this.type = type;
        this.label = label;
        checked = false;
    }

    public abstract View createView();

    public void setChecked(boolean isChecked) {
        // The broadcast goes out only on an unchecked-to-checked change, and before
        // onCheckedChanged runs. Calling setChecked(true) twice sends it once.
        if (isChecked && !checked) {
            Intent intent = new Intent(ACTION_CLICK_BOTTOM);
            intent.putExtra(EXTRA_CLICK_BOTTOM_TYPE, type);
            context.sendBroadcast(intent);
        }

        if (isChecked != checked) {
            onCheckedChanged(isChecked);
            checked = isChecked;
        }
    }

    protected abstract void onCheckedChanged(boolean isChecked);
}
