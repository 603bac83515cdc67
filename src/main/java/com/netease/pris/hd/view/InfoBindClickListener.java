/*
 * Click handler that closes the bind view through onBackPressed, whatever view was clicked.
 */
package com.netease.pris.hd.view;

import android.view.View;

final class InfoBindClickListener implements View.OnClickListener
{
    final InfoCustomBindView view;
    InfoBindClickListener(InfoCustomBindView view)
    {
        this.view = view;
    }
    @Override
    public void onClick(final View v)
    {
        this.view.onBackPressed();
    }
}
