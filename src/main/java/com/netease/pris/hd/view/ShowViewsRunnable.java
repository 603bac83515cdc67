package com.netease.pris.hd.view;

import android.view.View;

import java.util.Map;
import java.util.Set;

/**
 * Unlike ShowContentRunnable, this assumes every view is non-null and always rebuilds the page
 * list, even when the bar was already showing.
 */
final class ShowViewsRunnable implements Runnable
{
    final ArticleWebViewClient holder;
    ShowViewsRunnable(ArticleWebViewClient holder)
    {
        this.holder = holder;
    }
    public void run()
    {
        this.holder.contentView.barShown = true;
        this.holder.contentView.errorView.setVisibility(View.GONE);
        this.holder.contentView.loadingIndicator.hide();
        this.holder.contentView.contentPanel.setVisibility(View.VISIBLE);
        this.holder.contentView.bottomBar.setVisibility(View.VISIBLE);
        if (this.holder.contentView.pageCache != null)
        {
            this.holder.contentView.pageIndex.clearPages();
            Map<Integer, String> urls = this.holder.contentView.pageCache.getUrlMap();
            if (urls != null)
            {
                // Locks the cache's URL map so iteration does not interleave with writers using
                // the same lock.
                synchronized (urls)
                {
                    Set<Map.Entry<Integer, String>> sets = urls.entrySet();
                    for (Map.Entry<Integer, String> entry : sets)
                    {
                        int index = entry.getKey();
                        String url = entry.getValue();
                        this.holder.contentView.pageIndex.addPage(url, index);
                    }
                }
            }
        }
    }
}
