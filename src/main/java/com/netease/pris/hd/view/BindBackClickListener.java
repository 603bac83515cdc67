/*
 * Click listener that forwards any click to its owner's onBackPressed, so the tapped view acts as
 * a back action.
 */
package com.netease.pris.hd.view;

import android.view.View;

final class BindBackClickListener implements View.OnClickListener
{

    @Override
    public void onClick(View v)
    {
        owner.onBackPressed();
    }
    
    BindBackClickListener(final InfoCustomBindYoudaoView owner)
    {
        this.owner = owner;
    }

    final InfoCustomBindYoudaoView owner;
}
