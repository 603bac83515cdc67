/*
 * Opens the plain search URL built from the web view's clipboard text. Empty text is skipped, and
 * a null URL opens nothing.
 */
package com.netease.pris.hd.view;

import android.text.TextUtils;

import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.util.IntentUtil;

final class SaveContentRunnable implements Runnable {
    final ArticleContentView owner;

    SaveContentRunnable(ArticleContentView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String search = this.owner.webView.getClipboardText();
        if (!TextUtils.isEmpty(search)) {
            String url = DictionaryLinks.buildSearchUrl(search);
            if (url != null) {
                IntentUtil.openUrl(this.owner.context, url);
            }
        }
    }
}
