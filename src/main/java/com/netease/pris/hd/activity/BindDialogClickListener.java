/*
 * Dialog button handler that opens the retweet account-manager screen through the activity stack.
 * It passes a bundle flag asking that screen to pop up the bind view for the platform given at
 * construction, Sina or NetEase microblog; any other platform gets an empty bundle.
 */
package com.netease.pris.hd.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.netease.pris.atom.FeedType;

final class BindDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final FeedType platform;

    BindDialogClickListener(MainActivity activity, FeedType platform) {
        this.activity = activity;
        this.platform = platform;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle extra = new Bundle();

        if (platform == FeedType.SinaMblog) {
            extra.putBoolean("need_popup_sina_bind_view", true);
        } else if (platform == FeedType.NetEaseMblog) {
            extra.putBoolean("need_popup_netease_bind_view", true);
        }

        IntentParams params = new IntentParams(false, -1, extra);

        ActivityStack.getInstance().startActivityWithFlags(
                AccountManagerRetweetActivity.class, params);
    }
}
