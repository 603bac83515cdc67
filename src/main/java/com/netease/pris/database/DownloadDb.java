/*
 * Looks up one book's download state for one account by querying the book provider and copying the
 * first matching row into a DownloadRecord, or returning null when there is nothing to read.
 */
package com.netease.pris.database;

import android.content.Context;
import android.database.Cursor;

import com.netease.pris.data.download.DownloadRecord;
import com.netease.pris.provider.BookContract;
import com.netease.pris.transaction.RequestManager;

/**
 * Reads a book's download record from the Book table of the book provider.
 */
public class DownloadDb {
    public static DownloadRecord getRecord(String accountName, String accountId, String bookId) {
        Context context = RequestManager.getInstance().getContext();
        // A missing context or book id returns null before any query is made.
        if (context == null || bookId == null) {
            return null;
        }
        Cursor c = context.getContentResolver().query(BookContract.CONTENT_URI,
                new String[] { BookContract.SYNCED, BookContract.DOWNLOAD_PRECENTAGE, BookContract.BOOK_UPDATED_TIME },
                BookContract.ACCOUNT_NAME + "=? AND " + BookContract.BOOK_ID + "=?",
                new String[] { accountName, bookId }, null);
        if (c == null) {
            return null;
        }
        try {
            // An empty result yields null; when several rows match, only the first is read.
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadRecord record = new DownloadRecord();
            // Column indexes follow the projection order: synced, download percentage, book
            // updated time.
            record.state = c.getInt(0);
            record.progress = c.getFloat(1);
            record.updateTime = c.getLong(2);
            return record;
        } finally {
            c.close();
        }
    }
}
