/*
 * Turns the body of a toc request into an .ncx file under the user book directory and replaces the
 * task's data with the book id. convertDataToString reads the body from getData(), copies it to
 * disk in 8 KB chunks and then calls setData, so anything reading the data afterwards sees the id
 * string, or null after a failed write, and not the stream.
 */
package com.netease.pris.sync;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.http.cache.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Stores the table of contents (an ncx document) a book's toc link returns beside the book
 * package, as bookId.ncx, where the catalog sync reads it. The owner then gets the book id.
 */
class NcxDownloadTask extends RequestTask {
    /**
     * Supplies bookId, which names the file and becomes the task's data after a successful write.
     */
    final BookTransaction transaction;

    NcxDownloadTask(BookTransaction transaction, PendingTask owner, Object data, int mode, int code) {
        super(owner, data, mode, code);
        this.transaction = transaction;
    }

    NcxDownloadTask(BookTransaction transaction, Vector owners, Object data, int mode, int code) {
        super(owners, data, mode, code);
        this.transaction = transaction;
    }

    @Override
    public void convertDataToString() {
        Object data = getData();
        // The file is written only when isFailureMode() is true and the data is still an
        // InputStream; in every other case the data is left untouched.
        if (isFailureMode() && data instanceof InputStream) {
            File dir = new File(CacheManager.getUserBookDir());
            dir.mkdirs();
            // One file per book: a second download for the same id overwrites the earlier
            // bookId.ncx.
            File ncx = new File(dir, transaction.bookId + ".ncx");
            try {
                FileOutputStream out = new FileOutputStream(ncx);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = ((InputStream) data).read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
                setData(transaction.bookId);
            } catch (Exception e) {
                e.printStackTrace();
                setData(null);
                // After any exception, even one thrown partway through the copy, the data becomes
                // null and the task gets mode 1 with code 10012 instead of the book id.
                setModeAndCode(1, 10012);
            }
        }
    }
}
