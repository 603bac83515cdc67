/*
 * Fetches a feed of cover entries and, when its updated stamp is newer than the one saved in
 * PrisConfig, downloads each cover image through ImageLoader one at a time, then rewrites the
 * ConvertImageStore records. doWork sends the feed request. The returned AtomResult arrives in
 * onFailure, which fills response and pendingUrls through collectImageUrls and calls downloadNext.
 * Each finished image task calls onSuccess, which starts the next download, and once the queue is
 * empty downloadNext calls storeCovers. Type 1400 uses the EConver link of each entry; type 1401
 * uses the vertical and horizontal cover links.
 */
package com.netease.pris.transaction;

import android.text.TextUtils;

import com.netease.cache2.HttpResponse2;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.TaskListener;
import com.netease.http.cache.CacheManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomUpdated;
import com.netease.pris.atom.data.AtomItemInfo;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.ConvertImageStore;
import com.netease.pris.util.Codec;
import com.netease.pris.util.Utils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 封面转换及下载
 * 
 * 
 */
public class CoverImageTransaction extends BaseProtocolTask implements TaskListener {
    static final String TAG = "PRISTransactionConverImg";
    int kind;
    HttpRequest request;
    /**
     * Null until collectImageUrls decides a download is needed; while it is null, downloadNext
     * starts nothing and storeCovers is never reached.
     */
    LinkedList pendingUrls;
    /**
     * Set only for a feed that has an updated date, which storeCovers relies on when it saves the
     * stamp.
     */
    AtomResult response;
    String bookId;
    String ownerId;

    protected CoverImageTransaction(String bookId, String ownerId, int kind) {
        super(kind);
        this.bookId = bookId;
        this.ownerId = ownerId;
    }

    public static CoverImageTransaction createConverCover(String bookId, String ownerId) {
        return new CoverImageTransaction(bookId, ownerId, 1400);
    }

    public static CoverImageTransaction createCoverBoth(String bookId, String ownerId) {
        return new CoverImageTransaction(bookId, ownerId, 1401);
    }

    /**
     * 把缓存中的图像保存到本地文件
     * 
     * @return 本地文件路径，url为空时返回null
     */
    private String downloadCover(String url) {
        String path = null;
        if (!TextUtils.isEmpty(url)) {
            // The file name is the MD5 of the URL, the same name that downloadNext checks and
            // storeCovers records. The path is returned even when the cache has no entry and
            // nothing is written.
            String key = Codec.md5(url);
            File file = new File(ConvertImageStore.getConvertImageDir() + key);
            HttpResponse2 item = CacheManager.findEntry(key, false);
            if (item != null)
                item.writeTo(file);
            path = file.getPath();
        }
        return path;
    }

    /**
     * 取出图像url列表
     */
    private void collectImageUrls(AtomResult result) {
        if (result == null || result.feed == null)
            return;

        AtomUpdated updated = result.feed.getUpdated();
        if (updated == null || updated.getDate() == null) {
        	return;
        }
        	
        response = result;
        // 需要重新下载吗？
        boolean download = false;
        // A missing saved stamp, one that does not parse to a date, or one older than the feed's
        // date triggers a download; an equal or newer stamp leaves pendingUrls as it was.
        String previousUpdated = PrisConfig.getValue("cover_image_updated", null);
        if (TextUtils.isEmpty(previousUpdated))
            download = true;
        else {
            AtomUpdated cached = new AtomUpdated();
            cached.setValue(previousUpdated);
            if (cached.getDate() == null || cached.getDate().compareTo(updated.getDate()) < 0)
                download = true;
        }

        if (download) {
            pendingUrls = new LinkedList();
            for (AtomEntry entry : result.entries) {
                if (getTaskType() == 1400) {
                    String url = entry.getLinkHref(ApiAction.EConver);
                    if (!TextUtils.isEmpty(url))
                        pendingUrls.add(url);
                } else {
                    String url = entry.getLinkHref(ApiAction.ECoverVertical);
                    if (!TextUtils.isEmpty(url))
                        pendingUrls.add(url);
                    url = entry.getLinkHref(ApiAction.ECoverHorizontal);
                    if (!TextUtils.isEmpty(url))
                        pendingUrls.add(url);
                }
            }
        }
    }

    /**
     * 下载下一张地址
     * 
     * @return true 启动了下载，false 未启动下载
     */
    private boolean downloadNext() {
        if (pendingUrls != null) {
            // Without external storage nothing is saved and the queue is kept; the caller then
            // reports success without storeCovers.
            if (Utils.isExternalStorageAvailable() == false)
                return false;

            String url;
            String path;
            File file;
            // Skips URLs whose files already exist. For example, with three queued URLs whose
            // first two files exist, the third is submitted. Each URL is removed before
            // submission, so it is tried at most once.
            do {
                if (pendingUrls.size() <= 0) {
                    // Runs once every URL has been downloaded or found present; the false result
                    // makes the caller report success.
                    storeCovers();
                    return false;
                }

                url = (String)pendingUrls.removeFirst();
                path = ConvertImageStore.getConvertImageDir() + Codec.md5(url);
                file = new File(path);
            } while (file.exists()); // 已经下载过的文件不用再下载

            ImageTask task = new ImageTask(url, true, false, false, 0);
            // This task receives the image task's outcome through onSuccess or onFailure, which
            // drives the next step.
            task.setListener(this);
            ImageLoader.getInstance().getTaskScheduler().submit(task);
            return true;
        }
        return false;
    }

    @Override
    public void doWork() {
        // Until the service URLs are synced, the task resubmits itself through RequestManager
        // instead of sending.
        if (!PrisConfig.isServiceUrlSynced()) {
            RequestManager.getInstance().executeRequest(this);
            return;
        }

        PrisRequest request = null;
        switch (getTaskType()) {
            case 1400:
            case 1401:
                request = RequestBuilder.createHostRequest(bookId, ownerId);
                break;
        }

        // Only 1400 and 1401 build a request; any other type fails with code 0.
        if (request == null) {
            notifyFailure(0, null);
            removeFromManager();
        } else {
            this.request = request;
            sendRequest(request);
        }
    }

    @Override
    public void onSuccess(int target, int code, int cookie, Object taskData) {
        // When no further download starts, the success carries an empty AtomResult, not the feed.
        if (!downloadNext())
            notifySuccess(0, new AtomResult());
    }

    @Override
    public void onFailure(int target, int code, int cookie, Object taskData) {
        // One failed image fails the whole transaction, and URLs still in pendingUrls are not
        // processed.
        notifyFailure(target, taskData);
    }

    @Override
    protected void onFailure(int errorId, Object errorObj) {
        // When no download starts, for example because the stamp is unchanged, the feed itself is
        // reported as success.
        if (errorObj != null && errorObj instanceof AtomResult) {
            AtomResult result = (AtomResult)errorObj;
            collectImageUrls(result);
            if (!downloadNext())
                notifySuccess(0, result);
        } else
            super.onFailure(errorId, errorObj);
    }

    void storeCovers() {
        AtomUpdated updated;
        List paths;
        String key;

        // Existing records are cleared before the new list is built, and again right before
        // insertion.
        ConvertImageStore.clearConvertImages(RequestManager.getInstance().getContext());

        LinkedList l = new LinkedList();
        for (int i = 0; i < response.entries.size(); i++) {
            AtomEntry entry = response.entries.get(i);
            // Entry fields go into AtomItemInfo under the setters shown, for example id as title
            // and title as author; cover paths use the same MD5 names as the downloaded files.
            AtomItemInfo file = new AtomItemInfo();
            file.setTitle(entry.getId());
            file.setCategory(entry.getAuthorName());
            file.setAuthor(entry.getTitle());
            file.setSource(entry.getContent());
            file.setRows(entry.getCoverImageDuration());
            if (getTaskType() == 1400) {
                key = entry.getLinkHref(ApiAction.EConver);
                if (!TextUtils.isEmpty(key))
                    file.setCover(ConvertImageStore.getConvertImageDir() + Codec.md5(key));
            } else {
                key = entry.getLinkHref(ApiAction.ECoverVertical);
                if (!TextUtils.isEmpty(key))
                    file.setCover(ConvertImageStore.getConvertImageDir() + Codec.md5(key));
                key = entry.getLinkHref(ApiAction.ECoverHorizontal);
                if (!TextUtils.isEmpty(key))
                    file.setSummary(ConvertImageStore.getConvertImageDir() + Codec.md5(key));
            }
            l.add(file);
        }

        ConvertImageStore.clearConvertImages(RequestManager.getInstance().getContext());
        updated = response.feed.getUpdated();
        String stamp = updated.getDateString();
        // Saving the feed's stamp is what makes the next collectImageUrls skip the download while
        // the feed is unchanged.
        PrisConfig.putValue("cover_image_updated", stamp);
        ConvertImageStore.insertConvertImages(RequestManager.getInstance().getContext(), stamp,
                response.entries, l);

        // Copies cached images into the store directory. paths has one element per link slot, null
        // where the link is empty, so for 1401 it has two per entry, vertical before horizontal.
        paths = new LinkedList();
        for (AtomEntry entry : response.entries) {
            if (getTaskType() == 1400) {
                String value = entry.getLinkHref(ApiAction.EConver);
                String path = downloadCover(value);
                paths.add(path);
            } else {
                String value = entry.getLinkHref(ApiAction.ECoverVertical);
                String path = downloadCover(value);
                paths.add(path);

                value = entry.getLinkHref(ApiAction.ECoverHorizontal);
                path = downloadCover(value);
                paths.add(path);
            }
        }

        ConvertImageStore.saveListToFile(paths);
    }
}
