/*
 * Treats the type rows as a single-choice group. Clicking another row unchecks the old row's
 * ratio_button, checks the clicked one, stores its Integer tag as selectedIndex and calls
 * updateSelectedType. Clicking the selected row does nothing. Rows must be LinearLayouts with
 * Integer tags, and selectedTypeLayout must already be set.
 */
package com.netease.pris.hd.view;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.netease.pris.hd.R;

final class SearchRatioClickListener implements View.OnClickListener {
    final InfoCustomSelfSearchView owner;

    SearchRatioClickListener(InfoCustomSelfSearchView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public synchronized void onClick(View v) {
        if (v == owner.selectedTypeLayout) {
            Log.v(InfoCustomSelfSearchView.TAG, "v == mCurrentTextView");
            return;
        }
        ((RadioButton) owner.selectedTypeLayout.findViewById(R.id.ratio_button)).setChecked(false);
        owner.selectedTypeLayout = (LinearLayout) v;
        ((RadioButton) owner.selectedTypeLayout.findViewById(R.id.ratio_button)).setChecked(true);
        owner.selectedIndex = (Integer) v.getTag();
        owner.updateSelectedType();
    }
}
