/*
 * Click listener for the profile popup that closes the top activity when the cancel view is
 * tapped.
 */
package com.netease.pris.hd.popu;

import android.view.View;

import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;

final class CloseClickListener implements View.OnClickListener {

    final ArticleUserInfoActivity activity;

    CloseClickListener(ArticleUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the view with id cancel closes the screen. Clicks from any other view are
            // ignored.
            case R.id.cancel:
                ActivityStack.getInstance().finishTop();
                break;
            default:
                break;
        }
    }
}
