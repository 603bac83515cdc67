/*
 * Radio-group callback that stores the newly checked tab index on the boutique view and then asks
 * the view to show that tab's adapter. The index is stored before showCurrentAdapter is called.
 */
package com.netease.pris.mall.view;

import com.netease.framework.ui.widget.RadioGroupListener;

final class BoutiqueSelectionListener implements RadioGroupListener{
    final InfoBoutiqueView boutiqueView;
    
    BoutiqueSelectionListener(InfoBoutiqueView boutiqueView) {
        this.boutiqueView = boutiqueView;
    }
    
    @Override
    public void onCheckedChanged(int index) {
        boutiqueView.currentIndex = index;
        boutiqueView.showCurrentAdapter();
    }            
}
