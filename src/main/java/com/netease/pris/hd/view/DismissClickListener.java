/*
 * Dialog button handler that dismisses the dialog. Each constructor sets one of host or view and
 * leaves the other null.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final ArticleContentRequestListener host;
    final TurnpageView view;
    DismissClickListener(ArticleContentRequestListener listener)
    {
        host = listener;
        view = null;
    }

    DismissClickListener(TurnpageView view)
    {
        host = null;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
