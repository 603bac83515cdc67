/*
 * Background loader for CartoonHdPageView. It shows a progress dialog that cannot be cancelled.
 * Off the main thread it reads the saved reading record, loads the book content into BookModel and
 * picks the starting page, writing orientation and currentPath directly into the view. Back on the
 * main thread it dismisses the dialog and then either reports the page through notifyPageChanged
 * and marks the view opened, or shows the load error dialog.
 */
package com.netease.pris.hd.book.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.epub.parse.BookContent;
import com.netease.pris.epub.parse.LinkUtils;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.storage.BookStore;
import com.netease.pris.util.FileUtils;

import java.io.File;

class LoadBookTask extends AsyncTask<Void, Void, Boolean> {

    final CartoonHdPageView pageView;

    LoadBookTask(CartoonHdPageView pageView){
        super();

        this.pageView = pageView;
    }

    @Override
    protected void onPreExecute() {
        // Stored on the view so onLoaded can dismiss it; the two flags make it indeterminate and
        // not cancelable.
        pageView.loadingDialog = ProgressDialog.show(pageView.context, null, "正在加载...", true, false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return this.loadBookInBackground(params);
    }

    /**
     * Returns true only when a starting chapter was found; any exception is printed and becomes
     * false.
     */
    protected Boolean loadBookInBackground(Void... params) {
        try {
            String path = BookModel.getInstance().getBookPath();
            Log.d("CartoonHdPageView", "book path = " + path);
            final ReadingProgress record = BookStore.getBookRecord(pageView.context,
                    RequestManager.getInstance().getUserAccountOrDefault(),
                    BookModel.getInstance().getBookId());
            String cur = null;
            // The saved id is decrypted only when both cipher and nonce are present; otherwise
            // load receives null.
            if (record != null &&
                    record.cipher != null &&
                    record.nonce != null) {
                cur = BookStore.decryptId(record.cipher,
                        BookModel.getInstance().getBookId(), record.nonce);
            }
            // Prefers the unzip directory of the book path minus its last extension, falling back
            // to the book path itself; saveReadPosition uses the same rule when closing the book.
            int lastIndex = path.lastIndexOf('.');
            String hdPath = FileUtils.getUnzipDir(lastIndex == -1 ? path : path.substring(0, lastIndex));
            File hdFile = new File(hdPath);
            if (!hdFile.exists()) {
                hdPath = BookModel.getInstance().getBookPath();
            }
            BookContent contentInstance = new LinkUtils().load(hdPath, cur, true);
            BookModel.getInstance().setContent(contentInstance);

            // after content is loaded, we can compute orientation
            pageView.orientation = pageView.computeOrientation();

            // The start page comes from BookModel's location first, then the record's chapter if
            // BookModel still resolves its href, then entry 0; e.g. a saved chapter the content no
            // longer lists falls back to entry 0.
            String chapter = null;
            if (BookModel.getInstance().getLocation() != null) {
                chapter = BookModel.getInstance().getLocation().chapter;
            } else if (record != null) {
                if (record.chapter != null && record.chapter.length() > 0) {
                    chapter = record.chapter;
                    if (BookModel.getInstance().getPrefixedHref(chapter) == null) {
                        chapter = BookModel.getInstance().getEntryName(0);
                    }
                } else {
                    chapter = BookModel.getInstance().getEntryName(0);
                }
            } else {
                chapter = BookModel.getInstance().getEntryName(0);
            }
            // If no chapter resolves, the result is false and onLoaded shows the error dialog.
            if (chapter != null) {
                pageView.currentPath = chapter;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLoaded(result);
    }

    /**
     * Runs on the main thread and always dismisses the dialog first. Success only notifies the
     * listener and sets opened; it does not move the gallery to the page.
     */
    protected void onLoaded(Boolean loaded) {

        pageView.loadingDialog.dismiss();
        if (loaded) {
            pageView.notifyPageChanged(pageView.currentPath);
            pageView.opened = true;
        } else {
            pageView.showLoadError();
        }
    }
}
