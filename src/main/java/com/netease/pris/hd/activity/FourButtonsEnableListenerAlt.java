/*
 * Has the same effect as FourButtonsEnableListener: at animation end, the account manager's
 * cancel, save, info back and edit buttons are enabled again, and other events do nothing.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class FourButtonsEnableListenerAlt implements Animation.AnimationListener {
    final AccountManagerRetweetActivity activity;

    FourButtonsEnableListenerAlt(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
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
