/*
 * Builds a dictionary URL from the web view's clipboard text and shows it in the article's
 * translate popup. An empty clipboard or an empty URL does nothing.
 */
package com.netease.pris.hd.view;

import android.text.TextUtils;

import com.netease.pris.protocol.DictionaryLinks;

final class ProtocolTextAltRunnable implements Runnable {
    final ArticleContentView owner;

    ProtocolTextAltRunnable(ArticleContentView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String search = this.owner.webView.getClipboardText();
        if (!TextUtils.isEmpty(search)) {
            String url = DictionaryLinks.buildDictionaryUrl(this.owner.context, search);
            if (!TextUtils.isEmpty(url)) {
                this.owner.showTranslatePopup(url);
            }
        }
    }
}
