/*
 * Any touch on the view hides the article's comment panel and is consumed, so the view's own touch
 * handling never sees it.
 */
package com.netease.pris.hd.view;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements View.OnTouchListener {
    final ArticleContentView owner;

    TouchDismissListener(ArticleContentView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.owner.hideCommentPanel();
        return true;
    }
}
