/*
 * Turns a tap on a cartoon gallery thumbnail into a page jump, refreshes the bookmark icon and the
 * page counter, and may prompt a purchase.
 */
package com.netease.pris.hd.book.activity;

import android.view.View;

import com.netease.pris.hd.gallery.MyAdapterView;
import com.netease.pris.hd.gallery.OnItemClickListener;
import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.reader.page.BookModel;

final class CartoonItemClickListener implements OnItemClickListener {

    CartoonItemClickListener(ReadCartoonActivity gallery) {
        this.activity = gallery;
    }

    @Override
    public void onItemClick(MyAdapterView parent, View view, int position,
            long id) {
        // 开始进行翻页

        String selectedItem = activity.galleryAdapter.getItem(position);
        this.activity.pageView.jumpToPage(selectedItem);

        this.activity.updateMarkIcon(this.activity.pageView.hasBookmark());

        // 更新页数显示
        this.activity.pageCountView.setText((this.activity.gallery.getSelectedPosition() + 1)
                + "/" + this.activity.gallery.getTotalCount());

        // findEntry gives null for a page that is not in the book model, and then no prompt
        // appears. Otherwise the purchase or login prompt is shown when the chapter is a paid one
        // and the book record is missing or its payment is not 1.
        ChapterInfo entry = BookModel.getInstance().findEntry(selectedItem);
        if (entry != null && activity.isPayChapter(entry)
                && (activity.bookInfo == null || activity.bookInfo.payment != 1)) {
            this.activity.showPurchaseOrLogin(entry, false);
        }
    }

    // 父Activity
    final ReadCartoonActivity activity;

}
