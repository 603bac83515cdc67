/*
 * Opens the account manager screen through the shared activity stack when the dialog button is
 * clicked. The bundle carries a flag telling that screen which microblog bind view to pop up for
 * this listener's feed type.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;
import android.os.Bundle;

import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;

final class BindDialogClickListener implements DialogInterface.OnClickListener {
    final TurnpageView view;
    final FeedType feedType;

    BindDialogClickListener(TurnpageView view, FeedType feedType) {
        this.view = view;
        this.feedType = feedType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any feed type other than the two microblog ones leaves the bundle empty, so the screen
        // opens with no bind view flagged.
        Bundle intentBundle = new Bundle();
        if (feedType == FeedType.SinaMblog) {
            intentBundle.putBoolean("need_popup_sina_bind_view", true);
        } else if (feedType == FeedType.NetEaseMblog) {
            intentBundle.putBoolean("need_popup_netease_bind_view", true);
        }

        IntentParams params = new IntentParams(false, -1, intentBundle);
        ActivityStack.getInstance().startActivityWithFlags(
                AccountManagerRetweetActivity.class, params);
    }
}
