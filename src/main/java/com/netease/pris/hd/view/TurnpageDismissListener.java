/*
 * Dialog button listener that dismisses the dialog whichever button was pressed; it keeps a
 * reference to its TurnpageView owner.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class TurnpageDismissListener implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
    
    TurnpageDismissListener(final TurnpageView owner)
    {
        this.owner = owner;
    }

    final TurnpageView owner;
}
