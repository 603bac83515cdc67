package com.netease.pris.hd.view;

import android.content.DialogInterface;

/**
 * Dialog button that only dismisses the dialog it was clicked in.
 */
final class DismissClickListener implements DialogInterface.OnClickListener
{
    final ArticleContentRequestListener host;
    DismissClickListener(ArticleContentRequestListener listener)
    {
        host = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
