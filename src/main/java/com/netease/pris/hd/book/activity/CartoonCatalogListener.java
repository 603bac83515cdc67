package com.netease.pris.hd.book.activity;

import android.view.View;
import android.widget.ImageView;

import com.netease.activity.util.ErrorDialogs;
import com.netease.activity.util.ToastUtil;
import com.netease.http.cache.CacheManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.storage.BookStore;
import com.netease.pris.transaction.RequestManager;

/**
 * 刷新目录结果监听
 */
final class CartoonCatalogListener extends PrisCallback {

    /**
     * Events are handled only for the activity's own tasks: refreshTaskId for catalog refresh,
     * addBookRackTaskId for adding to the shelf. Book events are matched by book id instead.
     */
    CartoonCatalogListener(ReadCartoonActivity bookActivity) {
        this.activity = bookActivity;
    }

    /**
     * 请求失败
     * 
     * @param taskId 任务ID
     */
    @Override
    public void onEventC(final int taskId, int code, String message) {
        // On refresh failure the TOC that is already held is reloaded before dialog 100 closes.
        if (this.activity.refreshTaskId == taskId) {
            this.activity.reloadToc();
            this.activity.dismissDialog(100);
            ToastUtil.showToast(this.activity,
                    R.string.book_toc_update_catalog_fail);
        }
    }

    /**
     * 当前书籍更新失败
     * 
     * @param taskId 任务ID
     * @param key 书籍的键
     */
    @Override
    public void onEventG(int taskId, int hint, String key) {
        // Matched by the book's id, ignoring case, not by task id. Nothing happens while no
        // book is open.
        if (BookModel.getInstance().getBookId() != null
                && BookModel.getInstance().getBookId().equalsIgnoreCase(key)) {
            this.activity
                    .dismissDialog(100);
            LoadingPopup.getInstance().dismiss();
            ToastUtil.showToast(this.activity,
                    R.string.book_toc_update_catalog_fail);
        }
    }

    /**
     * @param taskId 任务ID
     * @param errcode 错误码
     * @param desc 错误描述
     */
    @Override
    public void onStringEvent(int taskId, int errcode, String desc) {
        // 这里处理失败，主要是调用的添加到书架的事件失败
        if (this.activity.addBookRackTaskId == taskId) {
            LoadingPopup.getInstance().dismiss();
            ErrorDialogs.showErrorDialog(this.activity, errcode);
        }
    }

    /**
     * @param taskId 任务ID
     * @param code
     * @param message
     * @param param
     */
    @Override
    public void onStringFlagEvent(int taskId, int code, String message,
            boolean param) {
        // Closes dialog 100 only; no toast is shown.
        if (this.activity.refreshTaskId == taskId) {
            this.activity
                    .dismissDialog(100);
        }
    }

    /**
     * 请求成功
     * 
     * @param taskId 任务ID
     * @param result 操作的结果
     */
    @Override
    public void onProtocolEvent(int taskId, AtomResult result) {
        // Does nothing unless entries is non-empty. The error branch is reached only when the
        // first entry is null.
        if (this.activity.addBookRackTaskId == taskId) {
            LoadingPopup.getInstance().dismiss();

            AtomEntry entry;
            ImageView button;
            if (result.entries.size() > 0) {
                this.activity
                        .showDialog(100);
                ToastUtil.showToast(this.activity, R.string.mall_add_ok_book);
                button = (ImageView) activity.barFrame
                        .findViewById(R.id.cartoon_addbookrack_btn);
                button.setVisibility(View.GONE);

                if (result.entries.getFirst() != null) {
                    BookModel.getInstance().setUseFirstList(true);
                    // The add-to-list button is hidden, then shown again only when the entry has a
                    // sample available.
                    button = (ImageView) activity.barFrame
                            .findViewById(R.id.cartoon_addbooklist_btn);
                    button.setVisibility(View.GONE);
                    entry = result.entries.getFirst();
                    if (entry.useSample()) {
                        button.setVisibility(View.VISIBLE);
                    }
                } else if (result.errors.size() > 0
                        && result.errors.getFirst() != null) {
                    ToastUtil.showToast(this.activity,
                            result.errors.getFirst().getDesc());
                }
            }
        }
    }

    /**
     * 请求成功
     * 
     * @param taskId 任务ID
     * @param result 操作的结果
     * @param param
     */
    @Override
    public void onProtocolEventFlag(int taskId, AtomResult result,
            boolean param) {
        if (this.activity.refreshTaskId == taskId) {
            // 生成新目录数据
            AtomEntry entry;
            AtomLink link;
            String extension;

            // Requires result.entries to hold at least one entry.
            entry = result.entries.getFirst();
            link = entry.getBookLink();
            if (link != null) {
                // With no book link the extension is empty, and the book path is the user book
                // directory plus the id text.
                extension = DictionaryLinks.extensionForMimeType(link
                        .getMime());
            } else {
                extension = "";
            }

            BookModel.getInstance().setBookPath(
                    CacheManager.getUserBookDir() + entry.getId()
                            + extension);

            // refreshTaskId is replaced by the follow-up task's id, so that task's events still
            // pass the filters above. Book type 2 with status 8 loads the local TOC, and other
            // type 2 books finish here at once.
            if (entry.getBookFeeType() == 2) {
                if (entry.getDownloadState() == 8) {
                    this.activity.refreshTaskId = SubscribeManager.getInstance()
                            .loadLocalToc(entry);
                } else {
                    // The TOC already held is reloaded and the refresh finishes here.
                    onGenericEvent(taskId, null);
                }
            } else {
                // 从网络获取目录
                this.activity.refreshTaskId = SubscribeManager.getInstance()
                        .fetchToc(entry);
            }
        }
    }

    /**
     * 请求成功
     * 
     * @param taskId 任务ID
     * @param param
     */
    @Override
    public void onGenericEvent(int taskId, Object param) {
        if (this.activity.refreshTaskId == taskId) {
            this.activity.reloadToc();
            this.activity
                    .dismissDialog(100);
            ToastUtil.showToast(this.activity,
                    R.string.book_toc_update_catalog_success);
        }
    }

    /**
     * 当前书籍刷新完成
     * 
     * @param taskId 任务ID
     * @param param 书籍的键
     */
    @Override
    public void onGenericEventI(int taskId, Object param) {
        // The book record is reloaded before the gallery is notified, so rebuildPreList checks
        // purchaseState against fresh data.
        String key = (String) param;
        if (BookModel.getInstance().getBookId() != null
                && BookModel.getInstance().getBookId().equalsIgnoreCase(key)) {
            this.activity.generateCover();
            this.activity.bookInfo = BookStore
                    .getBookRecord(
                            this.activity,
                            RequestManager.getInstance()
                                    .getUserAccountOrDefault(),
                            BookModel.getInstance().getBookId());
            this.activity.galleryAdapter.notifyDataSetChanged();
            this.activity
                    .dismissDialog(100);
            LoadingPopup.getInstance().dismiss();
            ToastUtil.showToast(this.activity,
                    R.string.book_toc_update_catalog_success);
        }

    }

    // 父Activity
    final ReadCartoonActivity activity;

}
