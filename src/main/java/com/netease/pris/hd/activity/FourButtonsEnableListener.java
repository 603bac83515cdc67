/*
 * When the animation ends, turns the account manager's cancel, save, info back and edit buttons
 * back on; start and repeat events are ignored.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class FourButtonsEnableListener implements Animation.AnimationListener {
    final AccountManagerRetweetActivity activity;

    FourButtonsEnableListener(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        // The finish and bind back buttons are left as they are, unlike in the other animation
        // listeners.
        activity.cancelButton.setEnabled(true);
        activity.saveButton.setEnabled(true);
        activity.infoBackButton.setEnabled(true);
        activity.editButton.setEnabled(true);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
