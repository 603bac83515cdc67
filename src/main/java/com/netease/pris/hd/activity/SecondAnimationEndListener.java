/*
 * Animation listener that switches MainActivity to the subscribe tab when an animation ends. Start
 * and repeat events are ignored, so the switch waits for the animation to finish.
 */
package com.netease.pris.hd.activity;

import android.view.animation.Animation;

final class SecondAnimationEndListener implements Animation.AnimationListener {

    final MainActivity activity;

    SecondAnimationEndListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.switchToSubscribeTab();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
