package com.netease.pris.mall.view;

import android.view.View;

/**
 * Click handler that loads the next page of the owner of the given listener.
 */
final class RetryClickListener implements View.OnClickListener {

    final AddSubscribeListener target;

    RetryClickListener(AddSubscribeListener target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.owner.loadMore();
    }

}
