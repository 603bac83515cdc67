/*
 * Dialog button handler that releases the cache-clear task whichever button was pressed.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener
{
    final CacheClearTask owner;

    ConfirmClickListener(CacheClearTask deletetask)
    {
        owner = deletetask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.release();
    }
}
