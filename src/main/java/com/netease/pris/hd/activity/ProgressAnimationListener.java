/*
 * Wraps an account manager animation. At start it records whether the retweet popup has accounts;
 * at end it opens dialog 0 if there were none, and it re-enables the popup's input.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class ProgressAnimationListener implements Animation.AnimationListener {
    final AccountManagerRetweetActivity activity;

    ProgressAnimationListener(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        if (!activity.hadAccountsAtStart) {
            activity.showDialog(0);
        }
        // Input is re-enabled in both cases, after any dialog request.
        activity.retweetPopup.enableInput();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        // hasAccounts is sampled once at start. If the popup becomes ready mid-animation, dialog 0
        // still opens.
        activity.hadAccountsAtStart = activity.retweetPopup.hasAccounts();
    }
}
