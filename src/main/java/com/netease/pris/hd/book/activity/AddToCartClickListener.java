/*
 * Dialog click handler that subscribes the book currently open in the shared BookModel. It builds
 * an entry carrying only that book's id and title. It stores the value returned by addSubscribe in
 * the activity's addedBookId, which BookOperationCallback compares with event codes, and then
 * shows the loading popup over the page view.
 */
package com.netease.pris.hd.book.activity;

import android.content.DialogInterface;

import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.hd.widget.LoadingPopup;

final class AddToCartClickListener implements
        DialogInterface.OnClickListener {

    final ReadBookActivity activity;

    AddToCartClickListener(ReadBookActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        AtomEntry entry = new AtomEntry();
        entry.setId(BookModel.getInstance().getBookId());
        entry.setTitle(BookModel.getInstance().getBookTitle());
        activity.addedBookId = SubscribeManager.getInstance()
                .addSubscribe(entry);
        LoadingPopup.getInstance().show(activity.pageView);
    }

}
