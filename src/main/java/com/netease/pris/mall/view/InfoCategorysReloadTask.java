/*
 * Runs the same cache query as InfoCategorysLoadTask and stores the new cursor on the view. The
 * follow-up it posts through postOnUi is AdapterSetupTask2 instead of InfoCategorysRefreshTask.
 */
package com.netease.pris.mall.view;

import com.netease.pris.storage.SubscribeCache;

final class InfoCategorysReloadTask implements Runnable {

    final InfoCategorysView view;

    InfoCategorysReloadTask(InfoCategorysView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.cursor = SubscribeCache.queryByUrlHash(view.categoryName);
        view.postOnUi(new AdapterSetupTask2(this));
    }

}
