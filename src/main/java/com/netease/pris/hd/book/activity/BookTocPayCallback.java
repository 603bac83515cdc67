/*
 * When a payment made from the table of contents finishes, clears the activity's useDialog flag
 * and reloads the book data with true.
 */
package com.netease.pris.hd.book.activity;

import com.netease.framework.ui.pay.PaymentObserver;

final class BookTocPayCallback extends PaymentObserver {

    BookTocPayCallback(BookTocActivity bookTocActivity) {
        this.activity = bookTocActivity;
    }

    @Override
    public void onFinish() {
        this.activity.useDialog = false;
        this.activity.loadBookData(true);
    }

    final BookTocActivity activity;
}
