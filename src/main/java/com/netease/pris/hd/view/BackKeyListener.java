/*
 * Turns a press of the back key into a discard prompt on the comment view, so back does not simply
 * close it.
 */
package com.netease.pris.hd.view;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements android.view.View.OnKeyListener {
    final WriteCommentView2 owner;

    BackKeyListener(WriteCommentView2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the down event is consumed; the matching up event and all other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            owner.confirmDiscard();
            result = true;
        }
        return result;
    }
}
