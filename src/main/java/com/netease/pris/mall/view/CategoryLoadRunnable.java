/*
 * Queries the cursor for the view's category key and stores it on the view. It then hands a
 * RefreshNotifyRunnable to runOnMain, which swaps that cursor into the adapter and hides the
 * progress.
 */
package com.netease.pris.mall.view;

import com.netease.pris.storage.SubscribeCache;

final class CategoryLoadRunnable implements Runnable
{
    final InfoCategorysViewHd view;

    CategoryLoadRunnable(InfoCategorysViewHd view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        // The field must be set before the notify runnable reads it.
        this.view.cursor = SubscribeCache.queryByUrlHash(this.view.categoryKey);
        this.view.runOnMain(new RefreshNotifyRunnable(this));
    }
}
