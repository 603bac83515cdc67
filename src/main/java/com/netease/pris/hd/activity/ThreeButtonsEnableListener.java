/*
 * When an animation ends, re-enables the account manager's finish, info back and edit buttons, the
 * same as ConditionalEnableAnimationListener in mode 2; start and repeat events do nothing.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class ThreeButtonsEnableListener implements Animation.AnimationListener {
    final AccountManagerRetweetActivity activity;

    ThreeButtonsEnableListener(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        activity.finishButton.setEnabled(true);
        activity.infoBackButton.setEnabled(true);
        activity.editButton.setEnabled(true);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
