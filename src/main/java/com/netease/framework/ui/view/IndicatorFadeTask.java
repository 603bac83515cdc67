/*
 * Fades out an Indicator: loads the platform fade-out animation once, caches it on the indicator
 * with the indicator as listener, then starts it.
 */
package com.netease.framework.ui.view;

import android.view.animation.AnimationUtils;

class IndicatorFadeTask implements Runnable {
    final Indicator indicator;

    IndicatorFadeTask(Indicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        if (this.indicator.fadeOutAnimation == null) {
            this.indicator.fadeOutAnimation = AnimationUtils.loadAnimation(this.indicator.getContext(),
                    android.R.anim.fade_out);
            this.indicator.fadeOutAnimation.setAnimationListener(this.indicator);
        }
        this.indicator.startAnimation(this.indicator.fadeOutAnimation);
    }
}
