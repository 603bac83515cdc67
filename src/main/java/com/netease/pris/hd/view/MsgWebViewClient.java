/*
 * Web view client for message pages that intercepts web: scheme links and turns them into app
 * actions. Source and book links subscribe to the linked item, html links open in a browser, and
 * image links are swallowed. Any other url takes the default handling.
 */
package com.netease.pris.hd.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.logging.Logger;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.util.IntentUtil;

class MsgWebViewClient extends WebViewClient
{
    final MsgDisplayView view;

    MsgWebViewClient(MsgDisplayView view)
    {
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        Logger.debug("MsgDisplayView","onPageFinished url: "+url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("MsgDisplayView","shouldOverrideUrlLoading url: "+url);
        // The id begins one character past the prefix, so for web:getsourcesubscriptionclick (30
        // characters) it starts at index 31.
        if (url.startsWith("web:getsourcesubscriptionclick")) {
            String resIdStr = this.view.findSourceId(url,
                    "web:getsourcesubscriptionclick".length()+1);
            AtomEntry item = new AtomEntry();
            item.setId(resIdStr);
            int subscribeId = SubscribeManager.getInstance().subscribe(item);
            // The subscribe request id is stored under the resource id, so a later subscribe
            // result can be matched to the link that caused it.
            this.view.pendingIds.put(resIdStr, subscribeId);
            if (this.view.currentItem != null) {
                // Action code 4098 is logged with the current item's push id only when an item is
                // shown; books use 4099 and html links 4100.
                StatTracker.logAction(4098,this.view.currentItem.pushId);
            }
        } else if (url.startsWith("web:getbooksubscriptionclick")) {
            String resIdStr = this.view.findSourceId(url,
                    "web:getbooksubscriptionclick".length()+1);
            AtomEntry item = new AtomEntry();
            item.setId(resIdStr);
            int subscribeId = SubscribeManager.getInstance().subscribe(item);
            this.view.pendingIds.put(resIdStr, subscribeId);
            if (this.view.currentItem != null) {
                StatTracker.logAction(4099,this.view.currentItem.pushId);
            }
        }else if (url.startsWith("web:gethtmlclick")) {
            String link = this.view.findSourceId(url, "web:gethtmlclick".length()+1);
            if (!link.startsWith("http://") && !link.startsWith("https://"))
            {
                link = "http://" + link;
            }
            IntentUtil.openUrl(this.view.context, link);
            if (this.view.currentItem != null) {
                StatTracker.logAction(4100,this.view.currentItem.pushId);
            }
        }else if (url.startsWith("web:getimageclick")) {
            // image clicks are consumed without further action
        }else {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Returning true stops the web view from loading any of the handled web: urls.
        return true;
    }
}
