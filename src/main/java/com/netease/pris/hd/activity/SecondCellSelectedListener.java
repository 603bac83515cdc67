/*
 * Reacts to a new page index in MainActivity's subscribe gallery by moving the shared dot
 * indicator to that index and then syncing the subscribe desk layer with the gallery's current
 * view.
 */
package com.netease.pris.hd.activity;

import android.view.View;

import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.IntValueListener;

final class SecondCellSelectedListener implements IntValueListener {

    final MainActivity activity;

    SecondCellSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int value) {
        activity.dotIndex.setSelectedIndex(value);
        View targetView = activity.subscribeGallery.getCurrentView();
        // Views of other types leave the subscribe desk layer on its previous layout.
        if (targetView instanceof CellLayout1) {
            CellLayout1 celllayout = (CellLayout1)targetView;
            activity.subscribeDeskLayer.setCurrentLayout(celllayout);
        }
    }
}
