/*
 * Forwards a tap on a tab's text view to the owner, making that tab the selected one.
 */
package com.netease.pris.mall.widget;

import android.view.View;

final class TitleClickListener implements View.OnClickListener {
    final ScrollChoiceTitle owner;

    TitleClickListener(ScrollChoiceTitle v){
        this.owner = v;
    }
    
    @Override
    public void onClick(View v) {
        this.owner.setSelectedView(v);
    }
}
