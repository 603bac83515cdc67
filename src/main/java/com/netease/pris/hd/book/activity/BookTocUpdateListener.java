/*
 * Handles the results of the table-of-contents update tasks started by BookTocActivity. Each
 * handler first removes the task id from the activity's resultList and acts only if the id was
 * there, so events for other tasks, or a repeated event for the same id, are ignored. Failure and
 * string events hide the loading state, and a failure also shows a toast. A protocol flag result
 * records the book path and dispatches a follow-up task. The generic events rebuild the chapters,
 * mark the book model finished and report success.
 */
package com.netease.pris.hd.book.activity;

import com.netease.activity.util.ToastUtil;
import com.netease.http.cache.CacheManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.hd.R;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.reader.page.BookModel;

final class BookTocUpdateListener extends PrisCallback {

    BookTocUpdateListener(BookTocActivity bookTocActivity) {
        this.activity = bookTocActivity;
    }

    @Override
    public void onEventC(int taskId, int code, String message) {
        // Integer.valueOf selects the remove(Object) overload, which removes the id by value and
        // returns whether it was present; a plain int would call remove(int) and remove by index.
        if (this.activity.resultList.remove(Integer.valueOf(taskId))) {
            this.activity.hideLoadingState();
            ToastUtil.showToast(this.activity.context,
                    R.string.book_toc_update_catalog_fail);
        }
    }

    @Override
    public void onEventG(int taskId, int hint, String key) {
        if (this.activity.resultList.remove(Integer.valueOf(taskId))) {
            this.activity.hideLoadingState();
        }
    }

    @Override
    public void onStringEvent(int taskId, int errcode, String desc) {
        if (this.activity.resultList.remove(Integer.valueOf(taskId))) {
            this.activity.hideLoadingState();
        }
    }

    @Override
    public void onStringFlagEvent(int taskId, int code, String message,
            boolean param) {
        if (this.activity.resultList.remove(Integer.valueOf(taskId))) {
            this.activity.hideLoadingState();
        }
    }

    @Override
    public void onProtocolEvent(int taskId, AtomResult result) {
        // 只移除任务，结果无需处理
        if (this.activity.resultList.remove(Integer.valueOf(taskId))) {
        }
    }

    @Override
    public void onProtocolEventFlag(int taskId, AtomResult result, boolean param) {
        if (this.activity.resultList.remove(Integer.valueOf(taskId))) {
            // Requires at least one entry. The book path is the user book directory plus the id
            // text plus the extension, which is empty without a book link.
            AtomEntry entry = result.entries.getFirst();

            AtomLink link = entry.getBookLink();
            String extension = "";
            if (link != null) {
                extension = DictionaryLinks
                        .extensionForMimeType(link.getMime());
            }

            BookModel.getInstance().setBookPath(
                    CacheManager.getUserBookDir() + entry.getId()
                            + extension);

            // The follow-up task code depends on the entry. A subscribed book with fee type 2 gets
            // 1613 when its download state is 8 and 1602 otherwise. Any other subscribed book gets
            // 1602, and an unsubscribed but subscribable entry gets 302. Any other entry gets no
            // task. The loading state is not hidden on this path.
            if (entry.isSubscribed()) {
                if (entry.getBookFeeType() == 2) {
                    if (entry.getDownloadState() == 8) {
                        this.activity.dispatchTask(
                                1613, null, null,
                                entry);
                    } else {
                        this.activity.dispatchTask(
                                1602, null, null,
                                entry);
                    }
                } else {
                    this.activity.dispatchTask(
                            1602, null, null, entry);
                }
            } else if (entry.isSubscribable()) {
                this.activity.dispatchTask(302,
                        null, null, entry);
            }
        }
    }

    @Override
    public void onGenericEvent(int taskId, Object param) {
        if (this.activity.resultList.remove(Integer.valueOf(taskId))) {
            // The chapter file is prepared before the chapters are reloaded; the book model is
            // then marked finished and the loading state hidden before the success toast appears.
            this.activity.prepareChapterFile();
            this.activity.reloadChapters();
            BookModel.getInstance().setFinished(true);

            this.activity.hideLoadingState();
            ToastUtil.showToast(this.activity.context,
                    R.string.book_toc_update_catalog_success);

        }
    }

    @Override
    public void onGenericEventI(int taskId, Object param) {
        // Takes the same steps as onGenericEvent, for the other kind of generic event.
        if (this.activity.resultList.remove(Integer.valueOf(taskId))) {
            this.activity.prepareChapterFile();
            this.activity.reloadChapters();
            BookModel.getInstance().setFinished(true);

            this.activity.hideLoadingState();
            ToastUtil.showToast(this.activity.context,
                    R.string.book_toc_update_catalog_success);
        }
    }

    final BookTocActivity activity;

}
