package com.netease.pris.hd.book.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.pris.epub.parse.ChapterInfo;

final class SearchResultItemClickListener implements
        AdapterView.OnItemClickListener {

    /**
     * Both references are stored, but the handler reads the activity through the adapter.
     */
    SearchResultItemClickListener(CartoonTocAdapter cartoonTocAdapter,
            ReadCartoonActivity bookActivity) {
        this.parent = cartoonTocAdapter;
        this.activity = bookActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A null entry returns early, so the popup stays open.
        ChapterInfo entry = (ChapterInfo) this.parent.chapters.get(position);
        if (entry == null) {
            return;
        } else if (ReadCartoonActivity.isPayChapter(this.parent.activity, entry)
                && (this.parent.activity.bookInfo == null || this.parent.activity.bookInfo.purchaseState != 1)) {
            // An unbought pay chapter opens the purchase flow. Other chapters are opened only if a
            // local file exists. In both cases the popup then closes.
            ReadCartoonActivity.showPurchaseOrLogin(this.parent.activity,
                    entry, false);
        } else {
            if (ReadCartoonActivity.hasLocalBook(this.parent.activity, entry.path)) {
                this.parent.activity.pageView.gotoPage(entry.path);
                ReadCartoonActivity
                        .updateMarkIcon(this.parent.activity,
                                this.parent.activity.pageView
                                        .getCurrentPage());
            }
        }
        this.parent.activity.dismissTocPopup();
    }
    
    final CartoonTocAdapter parent;
    final ReadCartoonActivity activity;
}
