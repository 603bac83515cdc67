/*
 * Confirming the unbind dialog unbinds the account item that owns the dialog's click listener.
 * Then, if the top activity is the account retweet screen, it refreshes that screen's account
 * items so the change shows.
 */
package com.netease.pris.hd.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;

final class UnbindConfirmListener implements DialogInterface.OnClickListener
{

    final UnbindDialogClickListener owner;
    
    UnbindConfirmListener(UnbindDialogClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.owner.owner.unbind();
        
        Activity currentActivity = ActivityStack.getInstance().top();
        if (currentActivity instanceof AccountManagerRetweetActivity) {
            AccountManagerRetweetActivity retweetActivity = (AccountManagerRetweetActivity)currentActivity;
            retweetActivity.refreshWeiboItems();
        }
        
        
    }

}
