package com.netease.pris.hd.view;

import android.view.View;

import java.util.Map;
import java.util.Set;

/**
 * Hides the error and loading views and shows the content. Each view may be null and is then
 * skipped.
 */
final class ShowContentRunnable implements Runnable
{
    final ArticleWebViewClient holder;
    ShowContentRunnable(ArticleWebViewClient holder)
    {
        this.holder = holder;
    }
    public void run()
    {
        if (this.holder.contentView.errorView != null)
        {
            this.holder.contentView.errorView.setVisibility(View.GONE);
        }
        if (this.holder.contentView.loadingIndicator != null)
        {
            this.holder.contentView.loadingIndicator.hide();
        }
        if (this.holder.contentView.contentPanel != null)
        {
            this.holder.contentView.contentPanel.setVisibility(View.VISIBLE);
        }
        // The page list is rebuilt only when the bottom bar was not yet visible, so repeated runs
        // do not redo it.
        if (this.holder.contentView.bottomBar != null
            && this.holder.contentView.bottomBar.getVisibility() != View.VISIBLE)
        {
            this.holder.contentView.bottomBar.setVisibility(View.VISIBLE);
            this.holder.contentView.barShown = true;
            if (this.holder.contentView.pageCache != null)
            {
                // Cleared first so re-adding the cached URLs cannot duplicate pages.
                this.holder.contentView.pageIndex.clearPages();
                Map<Integer, String> urls = this.holder.contentView.pageCache.getUrlMap();
                if (urls != null)
                {
                    // The cache's URL map is locked while iterating, so writers holding the same
                    // lock cannot change it mid-loop.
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
}
