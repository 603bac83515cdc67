/*
 * Opens a search URL built from the web view's clipboard text with argument 4. Empty text is
 * skipped, and a null URL opens nothing.
 */
package com.netease.pris.hd.view;

import android.text.TextUtils;

import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.util.IntentUtil;

final class SaveArticleRunnable implements Runnable {
    final ArticleContentView owner;

    SaveArticleRunnable(ArticleContentView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String search = this.owner.webView.getClipboardText();
        if (!TextUtils.isEmpty(search)) {
            String url = DictionaryLinks.buildSearchUrlFrom(search, 4);
            if (url != null) {
                IntentUtil.openUrl(this.owner.context, url);
            }
        }
    }
}
