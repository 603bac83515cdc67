/*
 * Positive button of the comment exit dialog. It closes the top activity, discarding the unsent
 * comment.
 */
package com.netease.pris.hd.popu;

import android.content.DialogInterface;

import com.netease.pris.hd.activity.ActivityStack;

final class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {

    final ArticleCommentActivity activity;

    ExitConfirmListener(ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Finishes through ActivityStack, not the activity reference, so whatever activity is on
        // top of the stack is the one closed.
        ActivityStack.getInstance().finishTop();
    }

}
