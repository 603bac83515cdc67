/*
 * Loads an image, a reader template or a feed resource for one URL, and the task type decides
 * which. Static factories set the type and the flags. doWork then either answers at once from a
 * local file, the HTTP cache or the loaded templates, or builds an HttpRequest and hands it on
 * through notifyResult. The outcome of that request comes back through the onSuccess and onFailure
 * overrides, which put the task's URL on the result or turn it into a failure. cancel and
 * removeFromManager both drop the cacheChecker, so a checker set with setCacheChecker only has an
 * effect while the task is live.
 */
package com.netease.pris.transaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.URLUtil;

import com.netease.cache2.HttpResponse2;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.RequestTask;
import com.netease.framework.task.TaskListener;
import com.netease.http.cache.CacheManager;
import com.netease.imageloader.ImageCallback;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.MblogRequest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.storage.SubscribeManager;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.template.ReaderTemplates;
import com.netease.pris.util.BitmapUtils;
import com.netease.pris.util.Codec;
import com.netease.note.core.RequestInfo;

import java.io.File;
import java.util.Vector;

public class ImageTask extends BaseProtocolTask implements TaskListener {

    private static final boolean DEBUG2 = false;

    public static final int MODE_NORMAL = 0;

    public static final int MODE_CACHED = 1;

    static final String IMAGE_TAG = "PRISTransactionImage";

    String url;

    /**
     * Passed as the first argument of notifySuccess for file and cache hits, and used as the index
     * for non-feed results in onFailure.
     */
    int index;

    /**
     * Copied into CachedImage.state on every result built in doWork. It stays -1 unless
     * scaledImage stores its quality argument, cast to a byte.
     */
    byte sampleSize = -1;

    /**
     * Only scaledImage sets width and height. When both are positive the URL carries a "%local"
     * suffix, and doWork relies on that suffix when it cuts the URL at the marker.
     */
    int width;

    int height;

    boolean circle;

    /**
     * Gates bitmap decoding in shouldDecodeBitmap. When it is false, a cache hit is delivered with
     * only the cache entry and no bitmap.
     */
    boolean checkCache;

    /**
     * Passed to CacheManager.findEntry and to setOfflineCache on the outgoing request.
     */
    boolean useCache;

    /**
     * Turns on the first cache lookup, under the hash of the full URL, and makes the network
     * request retryable.
     */
    boolean fromNetwork;

    /**
     * Only fromUrlAt sets this, for a negative position. doWork reads it after the switch, so a
     * file URL or a cache hit still returns success before it is checked.
     */
    boolean failed;

    ImageCallback cacheChecker;

    Subscribe subscribe;

    AtomEntry article;

    /**
     * Holds the request last handed on by doWork. It stays null when the task answers without a
     * request.
     */
    HttpRequest request;

    protected ImageTask(String url, boolean isFromNetwork, boolean circle,
            boolean checkCache, int mode) {
        super(mode);
        this.url = url;
        this.fromNetwork = isFromNetwork;
        this.circle = circle;
        this.checkCache = checkCache;
    }

    public static ImageTask fromUrl(String url) {
        return new ImageTask(url, false, false, false, 1609);
    }

    /**
     * Both branches keep the position as index. A negative position also marks the task failed, so
     * unless a file or cache hit answers first, doWork ends in notifyFailure(0, url).
     */
    public static ImageTask fromUrlAt(String url, int position, boolean useCache) {
        ImageTask task = new ImageTask(url, true, false, false,
                1000);
        task.useCache = useCache;

        if (position < 0) {
            task.index = position;
            task.failed = true;
        } else {
            task.index = position;
        }

        return task;
    }

    /**
     * Type 1001 fetches a feed resource. In doWork an article is used ahead of a subscribe, and
     * onFailure updates whichever one is set.
     */
    public static ImageTask fromArticle(String url, AtomEntry article) {
        ImageTask task = new ImageTask(url, false, false, false,
                1001);
        task.article = article;
        return task;
    }

    /**
     * Uses the same feed type as fromArticle, but doWork reads the microblog account type from the
     * subscribe.
     */
    public static ImageTask fromSubscribe(String url, Subscribe sub) {
        ImageTask task = new ImageTask(url, false, false, false,
                1001);
        task.subscribe = sub;
        return task;
    }

    /**
     * Type 1003 downloads a reader template, which doWork first looks for in the template
     * directory.
     */
    public static ImageTask fromFileDownload(String url, boolean circle,
            boolean checkCache) {
        ImageTask ce = new ImageTask(url, false, circle, false,
                1003);
        return ce;
    }

    /**
     * Puts the target size into the URL so that a scaled result gets its own cache key: "a.jpg" at
     * 100 by 80 becomes "a.jpg%local&w=100&h=80". If either size is zero or negative, the URL is
     * left unchanged and no scaling or cropping happens. The task is always marked as coming from
     * the network.
     */
    public static ImageTask scaledImage(String url, boolean circle,
            boolean isFromNetwork, int quality, int width, int height) {
        String sourceUrl = url;
        if (width > 0 && height > 0) {
            sourceUrl = url + "%local&w=" + width + "&h=" + height;
        }
        ImageTask image = new ImageTask(sourceUrl, true, circle,
                isFromNetwork, 1000);
        // A quality above 127 wraps when cast to a byte; for example, 200 becomes -56.
        image.sampleSize = (byte) quality;
        image.width = width;
        image.height = height;
        return image;
    }

    public static ImageTask fromUrlOptions(String url, boolean fromNetwork,
            boolean circle, boolean checkCache) {
        return new ImageTask(url, fromNetwork, circle, checkCache,
                1000);
    }

    /**
     * Works like fromUrlOptions but also sets useCache, which otherwise stays false.
     */
    public static ImageTask fromUrlFlags(String url, boolean fromNetwork,
            boolean circle, boolean checkCache, boolean useCache) {
        ImageTask imageTask = new ImageTask(url, fromNetwork, circle,
                checkCache, 1000);
        imageTask.useCache = useCache;
        return imageTask;
    }

    /**
     * Crops the bitmap to the requested size and writes the result back into the cache entry.
     */
    void applyScale(Bitmap bitmap, CachedImage ci) {
        // Without a cache entry there is nowhere to write the crop, so the bitmap is left as it
        // is.
        if (bitmap == null || ci == null || ci.info == null) {
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        // A bitmap that already has the exact size needs no crop and no re-encode.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            ci.bitmap = bitmap;
            return;
        }

        Bitmap dst = BitmapUtils.centerCropBitmap(bitmap, width, height);
        // A null crop, or a crop that returns the same object, leaves the entry untouched.
        if (dst == null || ci.bitmap == dst) {
            return;
        }

        // The crop is stored in the cache entry as JPEG at quality 75 before the source is
        // recycled. ci.bitmap must be the source bitmap here, as it is in doWork, because that is
        // the bitmap that gets recycled.
        BitmapUtils.compressBitmap(dst, 75, ci.info, Bitmap.CompressFormat.JPEG);
        ci.bitmap.recycle();
        ci.bitmap = null;
        ci.bitmap = dst;

    }

    /**
     * Sina and NetEase microblog feeds need a stored account before their request can be built.
     */
    private static boolean isMicroblogSource(FeedType type) {
        return type == FeedType.SinaMblog || type == FeedType.NetEaseMblog;
    }

    public static ImageTask forTransaction(String url) {
        return new ImageTask(url, false, false, false,
                1612);
    }

    /**
     * Looks up the current user's stored account under the type code for the feed. It returns null
     * for other feed types or when no account is stored, and doWork reports that case as error
     * 501.
     */
    private MblogRequest loadMblogAuth(FeedType type) {
        MblogRequest request = null;
        if (type == FeedType.SinaMblog) {
            RequestInfo info = WeiboAccountStore.loadAccountByType(
                    RequestManager.getInstance().getContext(),
                    RequestManager.getInstance().getUserAccountOrDefault(), 3);
            if (info != null) {
                request = new MblogRequest(info);
            }
        } else if (type == FeedType.NetEaseMblog) {
            RequestInfo info = WeiboAccountStore.loadAccountByType(
                    RequestManager.getInstance().getContext(),
                    RequestManager.getInstance().getUserAccountOrDefault(), 1);
            if (info != null) {
                request = new MblogRequest(info);
            }
        }

        return request;
    }

    /**
     * Decoding happens only when checkCache is set and either no checker is attached or the
     * checker matches the URL's hash code, which is passed both as a string tag and as an int.
     * When the checker reports no match, the result is still delivered, only without a bitmap.
     */
    final boolean shouldDecodeBitmap() {
        if (checkCache) {
            int hashCode = url.hashCode();
            if (cacheChecker == null
                    || cacheChecker.matchesTag(String.valueOf(hashCode),
                            hashCode)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public RequestTask newRequest(Object object, int state, int type) {
        return new ImageLoadTask(this, this, object, state, type);
    }

    @Override
    public RequestTask newRequest(Vector result, Object object, int state,
            int type) {
        return new ImageLoadTask(this, result, object, state, type);
    }

    @Override
    public void doWork() {
        HttpRequest request = null;
        CachedImage ci = null;
        MblogRequest mlogReq = null;
        switch (getTaskType()) {
            case 1000:
                // local file image
                if (URLUtil.isFileUrl(url)) {

                    ci = new CachedImage();
                    ci.url = url;
                    ci.state = sampleSize;

                    if (shouldDecodeBitmap()) {
                        String path = url.substring("file://".length());
                        ci.bitmap = BitmapUtils.decodeFileSafely(path);
                    }

                    notifySuccess(index, ci);
                    removeFromManager();
                    return;
                } else {

                    if (fromNetwork) {
                        // The first lookup uses the MD5 of the full URL. For scaled tasks this URL
                        // includes the "%local" suffix, so the lookup finds an already cropped
                        // copy.
                        HttpResponse2 info = CacheManager.findEntry(
                                Codec.md5(url), useCache);
                        if (info != null) {
                            ci = new CachedImage();
                            ci.url = url;
                            ci.state = sampleSize;
                            ci.info = info;

                            if (shouldDecodeBitmap()) {

                                if (width > 0 && height > 0) {
                                    ci.bitmap = BitmapUtils.decodeFileScaled(
                                            info.getPath(), width, height);
                                } else {
                                    ci.bitmap = BitmapUtils
                                            .decodeFileSafely(info.getPath());
                                }

                                // A cache file that cannot be decoded is deleted, and the task
                                // falls through to the next lookup or to a download.
                                if (ci.bitmap == null) {

                                    info.delete();
                                    ci = null;

                                } else {
                                    // Crops the bitmap and writes it back when the decoded size
                                    // differs from the requested one.
                                    applyScale(ci.bitmap, ci);
                                }
                            }

                            if (ci != null) {
                                notifySuccess(index, ci);
                                removeFromManager();
                                return;
                            }
                        }
                    }

                    // The second lookup for scaled tasks uses the URL before "%local", which names
                    // the unscaled original: "a.jpg%local&w=100&h=80" gives "a.jpg", which is then
                    // hashed with MD5.
                    if (width > 0
                            && height > 0) {
                        int idx = url.lastIndexOf("%local");
                        String caUrl = url.substring(0, idx);
                        String path = Codec.md5(caUrl);
                        HttpResponse2 info = CacheManager.findEntry(path,
                                useCache);
                        if (info != null) {
                            ci = new CachedImage();
                            ci.url = url;
                            ci.info = info;
                            ci.state = sampleSize;
                            if (shouldDecodeBitmap()) {
                                ci.bitmap = BitmapUtils.decodeFileScaled(
                                        info.getPath(), width, height);
                                if (ci.bitmap == null) {
                                    info.delete();
                                    ci = null;
                                } else {
                                    // Unlike applyScale, this crop is not compressed back, so the
                                    // original's cache file stays unscaled.
                                    Bitmap dst = BitmapUtils.centerCropBitmap(ci.bitmap, width, height);
                                    if (dst != null && dst != ci.bitmap) {
                                        ci.bitmap.recycle();
                                        ci.bitmap = dst;
                                    }
                                }
                            }

                            if (ci != null) {
                                notifySuccess(index, ci);
                                removeFromManager();
                                return;
                            }
                        }

                        // The download goes to the unscaled URL, and the "%local" suffix is
                        // attached separately with setSuffix.
                        request = new HttpRequest(caUrl);
                        request.setSuffix(url.substring(idx));
                    } else {
                        request = new HttpRequest(url);
                    }
                }
                break;
            // Only one source is used. An article wins over a subscribe, and if neither is set the
            // request stays null and the task fails after the switch.
            case 1001: {
                if (article != null) {
                    FeedType type = article.getCustomizationType();
                    if (isMicroblogSource(type)) {
                        mlogReq = loadMblogAuth(type);
                        if (mlogReq == null) {
                            notifyFailure(501,
                                    null);
                            removeFromManager();
                            return;
                        }
                    }

                    // For feeds that are not microblogs, mlogReq is still null here.
                    request = RequestBuilder.createMblogPostRequest(
                            url,
                            mlogReq,
                            RequestManager.getInstance().getUserAccountOrDefault(),
                            RequestManager.getInstance()
                                    .getUserTokenOrDefault());
                } else if (subscribe != null) {
                    FeedType type = subscribe.getAccountTypeValue();
                    if (isMicroblogSource(type)) {
                        mlogReq = loadMblogAuth(type);
                        if (mlogReq == null) {
                            notifyFailure(501,
                                    null);
                            removeFromManager();
                            return;
                        }
                    }
                    request = RequestBuilder.createMblogPostRequest(
                            url,
                            mlogReq,
                            RequestManager.getInstance().getUserAccountOrDefault(),
                            RequestManager.getInstance()
                                    .getUserTokenOrDefault());
                }
            }
                break;
            case 1003: {
                // Templates are stored in the template directory under the MD5 of their URL.
                String path = Codec.md5(url);
                File destFile = new File(CacheManager.getTemplateDir(), path);
                // An existing file is loaded if the template is not yet in memory. If the file
                // still yields no template, it is downloaded again.
                if (destFile.exists()) {
                    if (ReaderTemplates.getTemplate(path) == null) {
                        // Not Loaded
                        ReaderTemplates.loadTemplates(destFile.getPath());
                    }
                    if (ReaderTemplates.getTemplate(path) != null) {
                        notifySuccess(0, url);
                        removeFromManager();
                        return;
                    }
                }

                request = new HttpRequest(url);
                request.setRetryable(true);
            }
                break;
            case 1612: {
                request = RequestBuilder.createEpubRequest(
                        url,
                        RequestManager.getInstance().getUserAccountOrDefault(),
                        RequestManager.getInstance().getUserTokenOrDefault());
                request.setCacheEnabled(true);
                request.setRetryable(true);
                // Any cached copy under the request's signature is deleted before sending, so the
                // request cannot be answered from that entry.
                HttpResponse2 response = CacheManager.findEntry(
                        request.getSignature(), false);
                if (response != null) {
                    response.delete();
                }
            }

                break;
        }

        // This is reached with a null request when no case built one, or with the failed flag from
        // fromUrlAt. Either way the URL is reported as failed.
        if (request == null || failed) {
            notifyFailure(0, url);
            removeFromManager();
            return;
        }

        this.request = request;
        // Every request issued here is cached, streamed to the cache and run asynchronously, and
        // its offline use follows useCache.
        request.setCacheEnabled(true);
        request.setSaveToCache(true);

        if (fromNetwork) {
            request.setRetryable(true);
        }
        request.setStreamToCache(true);
        request.setOfflineCache(useCache);

        request.setAsync(true);

        // The task type doubles as the request priority, for example 1000 for images and 1612 for
        // epub requests.
        request.setPriority(getTaskType());

        notifyResult(request);
    }

    /**
     * shouldDecodeBitmap consults this checker, and cancel and removeFromManager drop it again.
     */
    public void setCacheChecker(ImageCallback checker) {
        this.cacheChecker = checker;
    }

    @Override
    public void onSuccess(int priority, int index, int percent, Object result) {
        // The task's URL replaces whatever URL the result carries, so scaled results are keyed by
        // the suffixed URL.
        if (result != null && result instanceof CachedImage) {
            CachedImage ci = (CachedImage) result;
            ci.url = url;
            notifySuccess(priority, ci);
        } else {
            notifyFailure(0, url);
        }
    }

    @Override
    public void onSuccess(int priority, Object result) {
        // Only the feed type, 1609 and the epub type accept a plain success. For images and
        // templates, a plain success is reported as a failure with the URL.
        switch (getTaskType()) {
            case 1001:
            case 1609:
            case 1612:
                super.onSuccess(priority, result);
                break;
            default:
                notifyFailure(priority, url);
                break;
        }
    }

    @Override
    public void onFailure(int priority, int index, int error, Object object) {
        // Any per-item failure is reported with the task's URL, whatever error code came in.
        notifyFailure(priority, url);
    }

    @Override
    protected void onFailure(int statusCode, Object object) {

        // A failed feed image first updates its source, then the failure is passed on. An article
        // gets its refresh touched and its loaded flag cleared. A subscribe is stamped with the
        // current time, has its need-update flag cleared and has its refresh time stored.
        if (getTaskType() == 1001) {
            Context context = RequestManager.getInstance().getContext();
            if (article != null) {
                SubscribeManager.touchRefresh(context, article);
                article.setLoaded(false);
            } else if (subscribe != null) {
                subscribe.setUpdateTime(System.currentTimeMillis());
                subscribe.setNeedUpdate(false);
                SubscribeDao.updateRefreshTime(context, subscribe);
            }
            super.onFailure(statusCode, object);
        } else {
            // For types other than 1001, the object is delivered as a success under this task's
            // index.
            notifySuccess(index, object);
        }
    }

    @Override
    public void cancel() {
        // Cancellation is reported with code 10005. For the types that onSuccess lets through, it
        // goes through the base success path with a null result. For all other types it is
        // reported as a failure with the URL. The task then leaves the manager.
        super.cancel();
        cacheChecker = null;
        switch (getTaskType()) {
            case 1001:
            case 1609:
            case 1612:
                super.onSuccess(10005, null);
                break;
            default:
                notifyFailure(10005, url);
                break;
        }
        removeFromManager();
    }

    @Override
    public void removeFromManager() {
        super.removeFromManager();
        cacheChecker = null;
    }

}
