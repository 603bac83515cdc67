/*
 * Click handler for a dialog button that opens AccountManagerRetweetActivity through ActivityStack
 * with a bundle flag set to request a login popup.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;
import android.os.Bundle;

import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;

final class AccountLoginClickListener implements DialogInterface.OnClickListener
{
    final ArticleContentRequestListener host;
    AccountLoginClickListener(ArticleContentRequestListener listener)
    {
        host = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Bundle bundle = new Bundle();
        // The same handler runs for every button, because neither the dialog nor which is read.
        // The bundle is passed as the third IntentParams argument.
        bundle.putBoolean("need_popup_login_view", true);
        IntentParams params = new IntentParams(false, -1, bundle);
        ActivityStack.getInstance().startActivityWithFlags(
        		AccountManagerRetweetActivity.class, params);
    }
}
