package com.netease.pris.mall.view;

import android.text.TextUtils;

final class RefreshNotifyRunnable implements Runnable {
    final CategoryLoadRunnable owner;

    RefreshNotifyRunnable(CategoryLoadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs after CategoryLoadRunnable stored the cursor. The flag is true only when a next
        // page URL is set.
        if (owner.view.adapter != null) {
            owner.view.adapter.swapCursor(this.owner.view.cursor,
                    TextUtils.isEmpty(this.owner.view.nextPageUrl) ? false : true);
        }
        // Loading is marked finished even when there is no adapter.
        this.owner.view.hideProgress();
    }
}
