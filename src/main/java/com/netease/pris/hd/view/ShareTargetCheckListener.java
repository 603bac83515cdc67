/*
 * Counts how many share-target check boxes are checked and keeps the retweet button enabled only
 * while that count is above zero.
 */
package com.netease.pris.hd.view;

import android.widget.CompoundButton;

import com.netease.pris.hd.R;

final class ShareTargetCheckListener implements CompoundButton.OnCheckedChangeListener {
    RetweetPopuView owner;

    ShareTargetCheckListener(RetweetPopuView retweetPopuView) {
        owner = retweetPopuView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.netease:
        case R.id.sina:
        case R.id.tencent:
        case R.id.sohu:
        case R.id.renren:
        case R.id.douban:
        case R.id.kaixin:
            // Starting from 0, checking two targets gives 2, and unchecking one leaves 1 with the
            // button enabled. Unchecking the last one disables the button. Check boxes with other
            // ids fall through the switch unchanged.
            if (isChecked) {
                ++owner.remainingCount;
            } else {
                --owner.remainingCount;
            }

            if (owner.remainingCount > 0) {
                owner.retweetButton.setEnabled(true);
            } else {
                owner.retweetButton.setEnabled(false);
            }
            break;
        }
    }
}
