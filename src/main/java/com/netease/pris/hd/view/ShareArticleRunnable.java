/*
 * Shares the web view's clipboard text through the retweet activity, wrapped in share text built
 * from the article's author and title. It needs a non-empty selection and a first entry in the
 * loaded article result. That entry supplies the alternate link, the sharing link and the cover
 * image. Which share-text form is used depends on whether the article counts as a book review.
 */
package com.netease.pris.hd.view;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.util.ShareText;

final class ShareArticleRunnable implements Runnable {
    final ArticleContentView owner;

    ShareArticleRunnable(ArticleContentView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String search = this.owner.webView.getClipboardText();
        if (!TextUtils.isEmpty(search) && this.owner.articleResult != null
                && this.owner.articleResult.entries != null && this.owner.articleResult.entries.getFirst() != null) {
            AtomEntry atomEntry = this.owner.articleResult.entries.getFirst();
            int articleType = this.owner.articleType;
            FeedType articleStyle = this.owner.articleStyle;
            boolean isBookReview;
            String title;
            // Type 8192 takes its title and review flag from the entry itself and switches the
            // style to RSS when the article data is RSS. Other types use the owner's title and
            // count as a review only for type 4096.
            if (articleType == 8192) {
                title = atomEntry.getTitle();
                isBookReview = atomEntry.isBookReviewSource();
                if (this.owner.articleData.isRss()) {
                    articleStyle = FeedType.RSS;
                }
            } else {
                isBookReview = articleType == 4096;
                title = this.owner.articleTitle;
            }
            String sourceUrl = atomEntry.getLinkHref(ApiAction.EAlernate);
            String resUrl;
            if (this.owner.articleResult != null && this.owner.articleResult.entries != null
                    && this.owner.articleResult.entries.getFirst() != null) {
                atomEntry = this.owner.articleResult.entries.getFirst();
                // Relative resource paths are resolved against the site root
                if (!URLUtil.isNetworkUrl(atomEntry.getSharingHref())) {
                    resUrl = "http://reader.example" + atomEntry.getSharingHref();
                } else {
                    resUrl = atomEntry.getSharingHref();
                }
            } else {
                resUrl = null;
            }
            // Review selections and article selections use different share-text templates.
            String content = isBookReview ?
                    ShareText.getWonderfulBookCommentSelShareText(search, this.owner.articleData.getAuthor(), title) :
                    ShareText.getArticleTextSelForwardText(search, this.owner.articleData.getAuthor(), title);
            // Only content, cover image, sharing URL, source URL and style name are filled in; the
            // other forwarding arguments are null or false.
            IntentParams params = new IntentParams(false, 0,
                    AccountManagerRetweetActivity.buildCommentForwardArgs(content, atomEntry.getCoverImageUrl(), null, resUrl,
                    sourceUrl, null, false, false, articleStyle.name()));
            ActivityStack.getInstance().startActivityWithFlags(AccountManagerRetweetActivity.class, params);
        }
    }
}
