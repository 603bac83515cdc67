/*
 * Handles a tap on a chapter row of a CartoonTocAdapter. It either prompts for purchase or login
 * or jumps the page view to the chapter, then closes the table-of-contents popup.
 */
package com.netease.pris.hd.book.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.pris.epub.parse.ChapterInfo;

final class SearchResultItemClickListener implements
        AdapterView.OnItemClickListener {

    SearchResultItemClickListener(CartoonTocAdapter cartoonTocAdapter,
            ReadCartoonActivity bookActivity) {
        this.parent = cartoonTocAdapter;
        this.activity = bookActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ChapterInfo entry = (ChapterInfo) this.parent.chapters.get(position);
        // A null chapter returns at once and leaves the popup open. A paid chapter shows the
        // prompt unless the book record has payment 1. Otherwise the jump happens only when the
        // chapter exists locally. In every case but the null one the popup is dismissed.
        if (entry == null) {
            return;
        } else if (this.parent.activity.isPayChapter(entry)
                && (this.parent.activity.bookInfo == null || this.parent.activity.bookInfo.payment != 1)) {
            this.parent.activity.showPurchaseOrLogin(entry, false);
        } else {
            if (this.parent.activity.hasLocalBook(entry.src)) {
                this.parent.activity.pageView.jumpToPage(entry.src);
                this.parent.activity
                        .updateMarkIcon(this.parent.activity.pageView
                                        .hasBookmark());
            }
        }
        this.parent.activity.dismissTocPopup();
    }
    
    final CartoonTocAdapter parent;
    final ReadCartoonActivity activity;
}
