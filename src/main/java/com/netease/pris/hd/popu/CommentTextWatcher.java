/*
 * Keeps the comment popup's remaining-characters label and send button in step with the edit text
 * after each change.
 */
package com.netease.pris.hd.popu;

import android.text.Editable;
import android.text.TextWatcher;

import com.netease.pris.hd.R;

final class CommentTextWatcher implements TextWatcher {

    final ArticleCommentActivity activity;

    CommentTextWatcher(final ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 500 is the maximum comment length
        activity.remainText.setText(activity.getResources().getString(R.string.comment_input_remain,
                500 - editable.length()));
        // Any nonempty text enables send, including whitespace only. For example, 30 characters
        // shows 470 remaining, and 510 characters shows -10, since nothing here caps the length.
        if (editable.length() > 0) {
            activity.sendButton.setEnabled(true);
        } else {
            activity.sendButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
