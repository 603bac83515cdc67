/*
 * Reveals a loaded article: hides the waiting zone, stops the loading animation and shows the web
 * view, null-checking each one. The title bar and image requests are handled only when the title
 * bar exists and is not yet visible. Running this again after the first reveal therefore does not
 * request the images again.
 */
package com.netease.pris.hd.view;

import android.view.View;

import java.util.Map;
import java.util.Set;

final class ShowContentRunnable implements Runnable
{
    final ArticleWebViewClient holder;
    ShowContentRunnable(ArticleWebViewClient holder)
    {
        this.holder = holder;
    }
    public void run()
    {
        if (this.holder.contentView.waitingZone != null)
        {
            this.holder.contentView.waitingZone.setVisibility(View.GONE);
        }
        if (this.holder.contentView.loadingView != null)
        {
            this.holder.contentView.loadingView.stopAnimation();
        }
        if (this.holder.contentView.webView != null)
        {
            this.holder.contentView.webView.setVisibility(View.VISIBLE);
        }
        if (this.holder.contentView.titleBar != null
            && this.holder.contentView.titleBar.getVisibility() != View.VISIBLE)
        {
            this.holder.contentView.titleBar.setVisibility(View.VISIBLE);
            this.holder.contentView.attached = true;
            if (this.holder.contentView.articleResult != null)
            {
                this.holder.contentView.scrollHelper.clear();
                Map<Integer, String> urls = this.holder.contentView.articleResult.getExtras();
                if (urls != null)
                {
                    // Each entry maps an image index to its url; the map is iterated under its own
                    // lock, so code that also locks it cannot change it mid-iteration.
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
}
