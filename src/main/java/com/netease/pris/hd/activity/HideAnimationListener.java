/*
 * Animation listener that hides the article reader's popup container once the animation ends.
 * Start and repeat events are ignored.
 */
package com.netease.pris.hd.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener
{
    final ArticleContentActivity activity;

    HideAnimationListener(ArticleContentActivity articleContentActivity)
    {
        this.activity = articleContentActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // INVISIBLE, unlike GONE, keeps the container's layout space, so the views around it do
        // not shift.
        activity.popupContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
