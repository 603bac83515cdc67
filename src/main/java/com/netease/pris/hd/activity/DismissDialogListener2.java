/*
 * Dialog button handler that closes the dialog whichever button was pressed and takes no other
 * action.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener
{
    final ArticleContentActivity activity;

    DismissDialogListener2(ArticleContentActivity articleContentActivity)
    {
        this.activity = articleContentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        dialog.dismiss();        
    }
}
