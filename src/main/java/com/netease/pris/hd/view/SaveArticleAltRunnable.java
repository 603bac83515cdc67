/*
 * Opens a search URL built from the web view's clipboard text with argument 2. Empty text is
 * skipped, and a null URL opens nothing, while an empty non-null one is still passed on.
 */
package com.netease.pris.hd.view;

import android.text.TextUtils;

import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.util.IntentUtil;

final class SaveArticleAltRunnable implements Runnable {
    final ArticleContentView owner;

    SaveArticleAltRunnable(ArticleContentView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String search = this.owner.webView.getClipboardText();
        if (!TextUtils.isEmpty(search)) {
            String url = DictionaryLinks.buildSearchUrlFrom(search, 2);
            if (url != null) {
                IntentUtil.openUrl(this.owner.context, url);
            }
        }
    }
}
