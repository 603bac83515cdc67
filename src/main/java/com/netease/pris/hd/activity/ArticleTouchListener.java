/*
 * Touch handler for the article reader: any touch while the catalog is visible hides it. Returning
 * true consumes every event, so the touched view's own touch handling never runs.
 */
package com.netease.pris.hd.activity;

import android.view.MotionEvent;
import android.view.View;

final class ArticleTouchListener implements View.OnTouchListener
{
    final ArticleContentActivity activity;

    ArticleTouchListener(ArticleContentActivity articleContentActivity)
    {
        this.activity = articleContentActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (activity.catalogView.getVisibility() == View.VISIBLE)
        {
            activity.hideCatalog();
        }
        return true;
    }
}
