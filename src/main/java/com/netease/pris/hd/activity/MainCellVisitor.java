/*
 * Click callback that, given a cell layout, turns off image loading on every child unit view;
 * clicks on any other kind of view are ignored.
 */
package com.netease.pris.hd.activity;

import android.view.View;

import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.hd.view.ViewClickCallback;

final class MainCellVisitor implements ViewClickCallback {
    final MainActivity activity;

    MainCellVisitor(MainActivity activity) {
        this.activity = activity;
    }

    public void onViewClick(View view) {
        if (view instanceof CellLayout1) {
            CellLayout1 cellLayout1 = (CellLayout1) view;
            int childCount = cellLayout1.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Each child is cast to UnitView, so the layout must hold only unit views.
                UnitView unitView1 = (UnitView) cellLayout1.getChildAt(i);
                unitView1.setImageLoadEnabled(false);
            }
        }
    }
}
