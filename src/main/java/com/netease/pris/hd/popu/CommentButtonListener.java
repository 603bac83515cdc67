/*
 * Handles taps on the comment popup's cancel and send buttons. Cancel asks for confirmation
 * through the activity's exit dialog while trimmed text remains; otherwise it closes the top
 * activity with a downward exit animation. Send hands off to submitComment.
 */
package com.netease.pris.hd.popu;

import android.text.TextUtils;
import android.view.View;

import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;

final class CommentButtonListener implements View.OnClickListener {

    final ArticleCommentActivity activity;

    CommentButtonListener(ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_comment:
                // Trimming means whitespace-only input counts as empty, so the popup closes
                // without asking.
                if (!TextUtils.isEmpty(activity.contentEdit.getText().toString().trim())) {
                    activity.createExitDialog().show();
                } else {
                    ActivityStack.getInstance().finishTop();
                    // Applied right after finishTop so it affects this close; an enter animation
                    // of 0 means none.
                    activity.overridePendingTransition(0, R.anim.popu_top_to_bottom);
                }
                break;
            case R.id.send_comment:
                activity.submitComment();
                break;
        }
    }

}
