/*
 * Re-enables account manager buttons when an animation ends: the finish button always, plus an
 * extra set chosen by the mode given at construction.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class ConditionalEnableAnimationListener implements Animation.AnimationListener {
    final int mode;

    final AccountManagerRetweetActivity activity;

    ConditionalEnableAnimationListener(AccountManagerRetweetActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void onAnimationEnd(Animation animation) {
        activity.finishButton.setEnabled(true);
        // Mode 2 also enables the info back and edit buttons, and mode 4 the bind back button; any
        // other mode enables only the finish button.
        if (this.mode == 2) {
            activity.infoBackButton.setEnabled(true);
            activity.editButton.setEnabled(true);
        }
        else if (this.mode == 4) {
            activity.bindBackButton.setEnabled(true);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
