/*
 * Reveals a loaded article unconditionally. Unlike ShowContentRunnable, it does not null-check the
 * waiting zone, loading view, web view or title bar. It always marks the view attached and
 * requests every image in the article's extras, passing each map key as the image index along with
 * its url.
 */
package com.netease.pris.hd.view;

import android.view.View;

import java.util.Map;
import java.util.Set;

final class ShowViewsRunnable implements Runnable
{
    final ArticleWebViewClient holder;
    ShowViewsRunnable(ArticleWebViewClient holder)
    {
        this.holder = holder;
    }
    public void run()
    {
        this.holder.contentView.attached = true;
        this.holder.contentView.waitingZone.setVisibility(View.GONE);
        this.holder.contentView.loadingView.stopAnimation();
        this.holder.contentView.webView.setVisibility(View.VISIBLE);
        this.holder.contentView.titleBar.setVisibility(View.VISIBLE);
        if (this.holder.contentView.articleResult != null)
        {
            this.holder.contentView.scrollHelper.clear();
            Map<Integer, String> urls = this.holder.contentView.articleResult.getExtras();
            if (urls != null)
            {
                // Locked for the same reason as in ShowContentRunnable: code holding the map's
                // lock cannot change it mid-iteration.
                synchronized (urls)
                {
                    Set<Map.Entry<Integer, String>> sets = urls.entrySet();
                    for (Map.Entry<Integer, String> entry : sets)
                    {
                        int index = entry.getKey();
                        String url = entry.getValue();
                        this.holder.contentView.scrollHelper.requestImage(url, index);
                    }
                }
            }
        }
    }
}
