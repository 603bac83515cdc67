/*
 * Makes rows behave as a single-choice radio group. Clicking another row unchecks the old row's
 * ratio_button, checks the new one, stores the row's Integer tag as currentIndex and refreshes the
 * search view. Clicking the selected row does nothing. Each row must be a LinearLayout with an
 * Integer tag, and selectedLayout must already be set.
 */
package com.netease.pris.hd.view;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.netease.pris.hd.R;

final class RatioItemClickListener implements View.OnClickListener {
    final InfoCustomItemView owner;

    RatioItemClickListener(InfoCustomItemView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public synchronized void onClick(View v) {
        if (v == owner.selectedLayout) {
            Log.v("InfoCustomItemView", "v == mCurrentTextView");
            return;
        }
        ((RadioButton)owner.selectedLayout.findViewById(R.id.ratio_button)).setChecked(false);
        owner.selectedLayout = (LinearLayout)v;
        ((RadioButton)owner.selectedLayout.findViewById(R.id.ratio_button)).setChecked(true);
        owner.currentIndex = (Integer) v.getTag();
        owner.refreshSearchView();
    }
}
