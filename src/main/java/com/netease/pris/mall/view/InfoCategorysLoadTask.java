/*
 * Queries the subscription cache by the view's categoryName and stores the cursor on the view. It
 * then posts InfoCategorysRefreshTask through postOnUi to hand that cursor to the adapter.
 */
package com.netease.pris.mall.view;

import com.netease.pris.storage.SubscribeCache;

final class InfoCategorysLoadTask implements Runnable {

    final InfoCategorysView view;

    InfoCategorysLoadTask(InfoCategorysView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.cursor = SubscribeCache.queryByUrlHash(view.categoryName);
        view.postOnUi(new InfoCategorysRefreshTask(this));
    }

}
