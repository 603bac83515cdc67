/*
 * On click, shows a failure toast when no network is available. Otherwise, unless the account is
 * both hidden and enabled, it asks the top activity, if that is the account retweet screen, to
 * show its bind view for this account.
 */
package com.netease.pris.hd.view;

import android.app.Activity;
import android.view.View;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.util.PhoneUtil;

final class WeiboBindClickListener implements View.OnClickListener {
    final AccountRetweetWbItemView owner;

    WeiboBindClickListener(AccountRetweetWbItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        boolean hasNetwork = PhoneUtil.isNetworkAvailable(owner.getContext());
        if (!hasNetwork) {
            ToastUtil.showToast(owner.getContext(), R.string.user_setting_weibo_failture_text);
        } else if (!owner.weiboAccount.hidden || !owner.weiboAccount.enabled) {
            Activity currentActivity = ActivityStack.getInstance().top();
            // Any other top activity is left alone, and the click has no effect.
            if (currentActivity instanceof AccountManagerRetweetActivity) {
                AccountManagerRetweetActivity retweetActivity =
                        (AccountManagerRetweetActivity) currentActivity;
                retweetActivity.showBindView(owner.weiboAccount);
            }

        }
    }
}
