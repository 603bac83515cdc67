/*
 * Animation listener that only re-enables the account manager's finish and bind back buttons when
 * the animation ends; start and repeat events do nothing.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class EnableButtonsAnimationListener implements Animation.AnimationListener {
    final AccountManagerRetweetActivity activity;

    EnableButtonsAnimationListener(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        activity.finishButton.setEnabled(true);
        activity.bindBackButton.setEnabled(true);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
