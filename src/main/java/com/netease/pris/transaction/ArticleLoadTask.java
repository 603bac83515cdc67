/*
 * Loads one article or book chapter for the reader. A numeric task type, fixed by the factory
 * methods, decides where the entry comes from: an inline detail, a cached response, a data-cache
 * file or a network request. doWork picks the source. onResult then adjusts the parsed AtomResult
 * per type, and the protected onFailure(int, Object) forwards it; for type 900 it also queues
 * extra-entry, cover and image downloads as sub-tasks. Sub-tasks report back through the
 * four-argument TaskListener callbacks. pendingIds, shared by startSubTask and those callbacks,
 * tracks which ones are still open, so completion code 4 goes out once the last registered one
 * ends.
 */
package com.netease.pris.transaction;

import android.text.TextUtils;

import com.netease.activity.settings.SettingsKeys;
import com.netease.cache2.HttpResponse2;
import com.netease.framework.HttpManager;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.RequestTask;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.TaskListener;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.ImageCategory;
import com.netease.pris.atom.MblogRequest;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.note.core.RequestInfo;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.storage.FavoriteStore;
import com.netease.pris.storage.SubscribeManager;
import com.netease.pris.storage.UidStatusStore;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.template.ReaderTemplates;
import com.netease.pris.template.TemplateInfo;
import com.netease.pris.util.Codec;
import com.netease.pris.util.HtmlMatch;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Utils;
import com.netease.xml.XmlElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Acts both as a protocol task and as the TaskListener of its own sub-tasks. The four-argument
 * onSuccess and onFailure overloads therefore see sub-task type codes and ids. The two-argument
 * overloads handle this task's own outcome.
 */
public class ArticleLoadTask
extends BaseProtocolTask
implements TaskListener {
private static final boolean DEBUG_ENABLED = false;
private static final String ARTICLE_TAG = "PRISTransactionArticle";
public static final int STATE_IDLE = 1;
public static final int STATE_RUNNING = 2;
public static final int STATE_DONE = 3;
public static final int STATE_FAILED = 4;
private static final int MODE_FLAG = 1;
/**
 * Feed type of the entry. doWork and fetchMblogEntry use it to pick a microblog account,
 * handleMblogError uses it to choose which account to invalidate, and type 904 passes it on to
 * ContentTransaction.
 */
FeedType source;
/**
 * Request address for the URL-based factories. buildArticleRequest overwrites it with the
 * article's alternate link or the record's link before building the request.
 */
String url;
/**
 * The request doWork finally sends; its retry, gzip, offline and priority flags are set after the
 * type switch has chosen it.
 */
HttpRequest request;
/**
 * Integer ids of sub-tasks registered by startSubTask and not yet reported. The list is created
 * lazily and guarded by synchronizing on the list itself; null means no sub-task was ever
 * registered.
 */
List pendingIds;
/**
 * Read only for types 901 and 903, where true makes doWork try the offline-aware cache before
 * sending anything over the network.
 */
boolean useCache;
/**
 * Entry being loaded. For types 900, 904 and 905 either this or bookInfo must be set, because
 * buildArticleRequest falls back to bookInfo without a null check.
 */
AtomEntry article;
/**
 * When true, a type 900 completion queues a scaled and a full-size download for every image
 * category of the first entry.
 */
boolean loadImages;
/**
 * Record used in place of article; every reader of article falls back to it when article is null.
 */
ArticleRecord bookInfo;
/**
 * Passed to the request builders together with chapterId; it also selects the stored microblog
 * account and scopes the favorites lookup.
 */
String bookId;
String chapterId;
/**
 * Gate for queuing the extra-entry task and the extras-map image downloads after a type 900 load.
 */
boolean includeExtras;
/**
 * Only matters when includeExtras is also set; together they make a type 900 load queue a type 902
 * task for the entry's extra link.
 */
boolean includeEntry;
/**
 * Passed to cache lookups and image tasks. It also switches processHtml to collecting image URLs
 * without rewriting img tags, and makes the type 900 completion download cover and thumbnail
 * images.
 */
boolean lowQuality;
/**
 * True, because the two literals differ. With it true, replaceImageTag writes no real-src
 * attribute, and the completion path additionally queues full-size images.
 */
private static final boolean SHOW_REAL_SRC = !"android".equals("androidPad");
/**
 * Same pattern as the literal format used in replaceImageTag.
 */
private static final String IMG_TAG_FORMAT = "'%s' %s data-id='%d'";
/**
 * Its presence in an img tag makes processHtml record the raw src instead of a template-specific
 * URL.
 */
private static final String PROFILE_ATTR = "type=\"profile\"";
private static final String DEFAULT_PIC_URL = "file:///android_asset/icon/default_pic.png";

/**
 * Each constructor sets exactly one of article, bookInfo or url. The factories below choose the
 * task type that doWork and the callbacks switch on.
 */
protected ArticleLoadTask(String bookId, String chapterId, AtomEntry entry, int taskType) {
    super(taskType);
    this.bookId = bookId;
    this.chapterId = chapterId;
    this.article = entry;
}

protected ArticleLoadTask(String bookId, String chapterId, ArticleRecord record, int taskType) {
    super(taskType);
    this.bookId = bookId;
    this.chapterId = chapterId;
    this.bookInfo = record;
}

protected ArticleLoadTask(String bookId, String chapterId, String url, int taskType) {
    super(taskType);
    this.bookId = bookId;
    this.chapterId = chapterId;
    this.url = url;
}

/**
 * Type 904: loads the full entry and, in onResult, hands its body to a ContentTransaction, whose
 * outcome ends this task.
 */
public static ArticleLoadTask createArticle(AtomEntry entry, FeedType feedType) {
    ArticleLoadTask task = new ArticleLoadTask(null, null, entry, 904);
    task.source = feedType;
    return task;
}

/**
 * Type 905: loads the entry and, in onResult, inserts a share footer before the closing body tag.
 */
public static ArticleLoadTask createShareArticle(AtomEntry entry, FeedType feedType) {
    ArticleLoadTask task = new ArticleLoadTask(null, null, entry, 905);
    task.source = feedType;
    return task;
}

/**
 * Type 904 for a record instead of an entry; buildArticleRequest then uses the record's link and
 * uid.
 */
public static ArticleLoadTask createBookArticle(ArticleRecord record, FeedType feedType) {
    ArticleLoadTask task = new ArticleLoadTask(null, null, record, 904);
    task.source = feedType;
    return task;
}

/**
 * Type 905 for a record; the footer link uses the record id when the record is not yet downloaded.
 */
public static ArticleLoadTask createShareBook(ArticleRecord record, FeedType feedType) {
    ArticleLoadTask task = new ArticleLoadTask(null, null, record, 905);
    task.source = feedType;
    return task;
}

/**
 * Type 900 for offline download. Extras are queued but no extra entry, lowQuality is on so cover,
 * thumbnail and extras images are downloaded, and loadImages decides whether every image category
 * is fetched too.
 */
public static ArticleLoadTask createOfflineArticle(String bookId, String chapterId, AtomEntry entry, boolean loadImages) {
    ArticleLoadTask task = new ArticleLoadTask(bookId, chapterId, entry, 900);
    task.includeExtras = true;
    task.includeEntry = false;
    task.lowQuality = true;
    task.loadImages = loadImages;
    return task;
}

/**
 * Type 900 without lowQuality, so processHtml rewrites img tags and no cover or thumbnail
 * downloads are queued; the flags decide whether extras and the extra entry follow.
 */
public static ArticleLoadTask createArticleWithFlags(String bookId, String chapterId, AtomEntry entry, boolean includeExtras, boolean includeEntry) {
    ArticleLoadTask task = new ArticleLoadTask(bookId, chapterId, entry, 900);
    task.includeExtras = includeExtras;
    task.includeEntry = includeEntry;
    return task;
}

/**
 * Same as createArticleWithFlags, but for a record.
 */
public static ArticleLoadTask createBookWithFlags(String bookId, String chapterId, ArticleRecord record, boolean includeExtras, boolean includeEntry) {
    ArticleLoadTask task = new ArticleLoadTask(bookId, chapterId, record, 900);
    task.includeExtras = includeExtras;
    task.includeEntry = includeEntry;
    return task;
}

/**
 * Type 903 without cache use. doWork posts directly, attaching a microblog account when feedType
 * is one of the two microblog types.
 */
public static ArticleLoadTask createSourced(String bookId, String chapterId, String url, FeedType feedType) {
    ArticleLoadTask task = new ArticleLoadTask(bookId, chapterId, url, 903);
    task.source = feedType;
    return task;
}

/**
 * Type 901, the only factory that sets useCache. The entry is optional; when present, it is
 * flagged in onResult and refreshed or saved in onFailure.
 */
public static ArticleLoadTask createLinked(String bookId, String chapterId, String url, FeedType feedType, AtomEntry entry, boolean useCache, boolean lowQuality) {
    ArticleLoadTask task = new ArticleLoadTask(bookId, chapterId, url, 901);
    task.useCache = useCache;
    task.article = entry;
    task.source = feedType;
    task.lowQuality = lowQuality;
    return task;
}

/**
 * Type 903 like createSourced, but with the lowQuality flag applied to the request and
 * cached-entry handling.
 */
public static ArticleLoadTask createFromLink(String bookId, String chapterId, String url, FeedType feedType, boolean lowQuality) {
    ArticleLoadTask task = new ArticleLoadTask(bookId, chapterId, url, 903);
    task.source = feedType;
    task.lowQuality = lowQuality;
    return task;
}

/**
 * Type 902 for an extra-entry link. A non-null entryId becomes a placeholder entry carrying only
 * that id, so the favorite lookups in the success and failure paths can find it.
 */
public static ArticleLoadTask createFromUrl(String bookId, String chapterId, String url, String entryId) {
    ArticleLoadTask task = new ArticleLoadTask(bookId, chapterId, url, 902);
    if (entryId != null) {
        task.article = new AtomEntry();
        task.article.setId(entryId);
    }
    return task;
}

/*
 * Replaces the source attribute value of the matched tag inside the html
 * and records the length difference in the match.
 */
private String replaceImageTag(String html, HtmlMatch match, String src, String realSrc, String prefix, int id, int offset, boolean isImage) {
    String tag = match.tag;
    // Zero stays when nothing is replaced, so the caller's running offset does not change.
    match.shift = 0;
    int index = tag.indexOf(src);
    if (index >= 0) {
        // If the URL is quoted in the tag, the quotes are included in the search text, so the
        // whole attribute value including its quotes is replaced.
        char quote = tag.charAt(index + src.length());
        if (quote == '\'' || quote == '\"') {
            src = quote + src + quote;
        }
        // match.start is a position in the original html; adding offset, the sum of earlier
        // shifts, maps it into the already edited string.
        int position = html.indexOf(src, match.start + offset);
        if (position >= 0) {
            // Example: with an empty prefix and id 1, the replacement is '' data-id='1', which is
            // 15 characters; replacing the quoted "a.jpg" (7 characters) gives a shift of 8. The
            // head prefix yields '' head='1'  data-id='1', and a local path as prefix makes the
            // path the new value.
            String replacement = String.format("'%s' %s data-id='%d'", prefix,
                    SHOW_REAL_SRC ? "" : "real-src='" + realSrc + "'", Integer.valueOf(id));
            html = html.substring(0, position) + replacement + html.substring(position + src.length());
            match.shift = replacement.length() - src.length();
        }
    }
    return html;
}

/**
 * Registers a sub-task so it reports back to this task and to the session, with this task's group
 * and request id. The caller submits it afterwards.
 */
private void startSubTask(BaseProtocolTask task) {
    if (this.pendingIds == null) {
        this.pendingIds = new LinkedList<>();
    }
    task.setGroup(this.getGroup());
    task.setRequestId(this.getRequestId());
    task.setListener(this);
    task.setListener(this.getSession());
    // The id is recorded before the caller submits the task, so even a sub-task that finishes at
    // once is found by removePending.
    synchronized (this.pendingIds) {
        this.pendingIds.add(new Integer(task.getId()));
        return;
    }
}

/**
 * Skips empty URLs. Otherwise it creates an image task carrying the lowQuality flag, adds it to
 * tasks for later submission and registers it.
 */
private void addImageTask(String imageUrl, List tasks) {
    if (TextUtils.isEmpty(imageUrl)) return;
    ImageTask imageTask = ImageTask.fromUrlFlags(imageUrl, true, false, false, this.lowQuality);
    tasks.add(imageTask);
    this.startSubTask(imageTask);
}

/**
 * Feeds a cached response into a parse task instead of the network. Returns false for a null
 * response, or when opening or wrapping the stream throws, after closing the stream; returns true
 * once the parse task is submitted.
 */
private boolean handleResponse(HttpResponse2 response, CacheEntry entry) {
    if (response == null) {
        return false;
    }
    InputStream stream = null;
    try {
        stream = response.getInputStream();
        // With a cache entry, the body is unwrapped only if the entry's encoding says gzip;
        // without one, the body is always read as gzip.
        if (entry != null) {
            if ("gzip".equals(entry.getContentEncoding())) {
                stream = new GZIPInputStream(stream);
            }
        } else {
            stream = new GZIPInputStream(stream);
        }
        RequestTask parseTask = this.newRequest(stream, 0, 1);
        // A stream parse task gets the cache entry, created here when absent, with the response
        // attached as its file.
        if (parseTask instanceof StreamResponseTask) {
            if (entry == null) {
                entry = new CacheEntry();
            }
            entry.setFile(response);
            ((StreamResponseTask) parseTask).setConnection(entry);
        }
        this.getTaskManager().submit(parseTask);
    } catch (Exception e) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException closeError) {}
        }
        return false;
    } catch (Throwable t) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException closeError) {}
        }
        throw t;
    }
    return true;
}

private static boolean isMblogSource(FeedType feedType) {
    return feedType == FeedType.SinaMblog || feedType == FeedType.NetEaseMblog;
}

/**
 * Returns true only if the id was tracked. This lets the callbacks ignore tasks that were never
 * registered, such as the resource downloads processHtml submits directly.
 */
private boolean removePending(Integer id) {
    boolean removed;
    if (this.pendingIds != null) {
        synchronized (this.pendingIds) {
            removed = this.pendingIds.remove(id);
        }
    } else {
        removed = false;
    }
    return removed;
}

/**
 * Decides how a type 900, 904 or 905 task obtains its entry, and returns the request doWork should
 * send. It returns null when the work was already handed elsewhere or must stop. The order is: the
 * entry's inline detail, then a response cached under the request URL, then, when there is no URL,
 * a response or data-cache file keyed by the entry id.
 */
private HttpRequest buildArticleRequest() {
    HttpRequest result = null;
    XmlElement detailEntry;
    if (this.article != null) {
        detailEntry = this.article.getDetailEntry();
    } else {
        detailEntry = null;
    }
    // An inline detail needs no I/O. It is processed here and handed straight to the protected
    // onFailure, which forwards it, and the task leaves the manager.
    if (detailEntry != null) {
        AtomResult atomResult = new AtomResult();
        atomResult.entries.add(new AtomEntry(detailEntry));
        this.processHtml(atomResult);
        this.onFailure(0, atomResult);
        this.removeFromManager();
    } else {
        // bookInfo is read without a null check, so one of article or bookInfo must be set.
        this.url = this.article != null ? this.article.getLinkHref(ApiAction.EAlernate) : this.bookInfo.getLink();
        HttpRequest httpRequest;
        if (!TextUtils.isEmpty(this.url)) {
            httpRequest = RequestBuilder.createAtomRequest(this.url, this.bookId, this.chapterId);
            httpRequest.setRetryable(true);
            httpRequest.setGzip(true);
            httpRequest.setCacheEnabled(true);
            // the reply is stored (in the offline cache for an offline download)
            httpRequest.setSaveToCache(true);
            httpRequest.setGzip(true);
            // The cache key is the MD5 of the full request URL, so the same link always finds the
            // same entry.
            HttpResponse2 cached = CacheManager.findEntry(Codec.md5(httpRequest.getUrl()), this.lowQuality);
            // On a hit, the submitted parse task delivers the result, so this task leaves the
            // manager and sends nothing.
            if (cached != null && this.handleResponse(cached, null)) {
                this.removeFromManager();
                return result;
            }
            // Types 904 and 905 only accept cached content, so a miss is reported as failure. Type
            // 900 falls out of the switch and returns the request for the network.
            switch (this.getTaskType()) {
                case 904:
                case 905:
                    this.notifyFailure(0, null);
                    this.removeFromManager();
                    return result;
                default:
                    break;
            }
        } else {
            String entryId;
            if (this.article != null) {
                entryId = this.article.getId();
            } else {
                entryId = this.bookInfo.getUid();
            }
            if (entryId != null) {
                // Without a URL, the entry is looked up by the MD5 of its id: first through
                // CacheManager, then as a file of that name in the data cache directory. Both
                // sources are read as gzip.
                String cacheKey = Codec.md5(entryId);
                HttpResponse2 cached = CacheManager.findEntry(cacheKey, false);
                if (cached != null) {
                    try {
                        RequestTask parseTask = this.newRequest(new GZIPInputStream(cached.getInputStream()), 0, 1);
                        parseTask.setPriority(258);
                        this.getTaskManager().submit(parseTask);
                        this.removeFromManager();
                        return result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parsing the cached response fails, it is released and control drops
                        // to the type check below.
                        cached.release();
                    }
                } else {
                    File file = new File(CacheManager.getDataCacheDir(), cacheKey);
                    if (file.exists()) {
                        FileInputStream fileStream = null;
                        try {
                            fileStream = new FileInputStream(file);
                            RequestTask parseTask = this.newRequest(new GZIPInputStream(fileStream), 0, 1);
                            parseTask.setPriority(258);
                            this.getTaskManager().submit(parseTask);
                            this.removeFromManager();
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (fileStream != null) {
                                try {
                                    fileStream.close();
                                } catch (IOException closeError) {}
                            }
                        }
                    }
                }
            }
            // Nothing was found. Types 904 and 905 report failure; type 900 gets null, so doWork
            // stops without sending a request.
            switch (this.getTaskType()) {
                case 904:
                case 905:
                    this.notifyFailure(0, null);
                    this.removeFromManager();
                    return result;
                default:
                    httpRequest = null;
                    break;
            }
        }
        result = httpRequest;
    }
    return result;
}

/**
 * Loads the account stored for bookId under account type 3 or 1, the same numbers handleMblogError
 * invalidates. Returns null for other feeds or when no account is stored, which doWork reports as
 * failure 501.
 */
private MblogRequest fetchMblogEntry(FeedType feedType) {
    MblogRequest mblogRequest = null;
    if (feedType == FeedType.SinaMblog) {
        RequestInfo requestInfo = WeiboAccountStore.loadAccountByType(RequestManager.getInstance().getContext(), this.bookId, 3);
        if (requestInfo != null) {
            mblogRequest = new MblogRequest(requestInfo);
        }
    } else if (feedType == FeedType.NetEaseMblog) {
        RequestInfo requestInfo = WeiboAccountStore.loadAccountByType(RequestManager.getInstance().getContext(), this.bookId, 1);
        if (requestInfo != null) {
            mblogRequest = new MblogRequest(requestInfo);
        }
    }
    return mblogRequest;
}

/**
 * Called only from the type 901 branch of the protected onFailure when the code is 1.
 */
private void saveArticleCache() {
    RequestManager.getInstance().sendStringAbDirect(this.getListener(), this.url, this.article);
}

/**
 * Acts only when the result carries errors and no entries. Reason 501 or 502 in the first error
 * invalidates the stored account of the matching microblog type.
 */
private void handleMblogError(AtomResult atomResult) {
    LinkedList errors = atomResult.errors;
    if (errors != null && errors.size() > 0 && atomResult.entries.size() == 0) {
        int code = ((PrisError) errors.getFirst()).getReason();
        if (code == 501 || code == 502) {
            if (this.source == FeedType.NetEaseMblog) {
                WeiboAccountStore.invalidateAccount(1);
            } else if (this.source == FeedType.SinaMblog) {
                WeiboAccountStore.invalidateAccount(3);
            }
        }
    }
}

/**
 * Prepares the first entry's HTML for display. Outside lowQuality, each img tag's src is replaced
 * by an empty value plus a data-id, and the URL that id stands for, often a template-specific one,
 * goes into the extras map. In lowQuality the URLs are only collected. Other tags with URLs are
 * pointed at cached files where possible, and their resources are fetched.
 */
private void processHtml(AtomResult atomResult) {
    // A detail wrapper that holds an entry element replaces the first entry, so the rest works on
    // the full entry.
    AtomEntry atomEntry = atomResult.entries.getFirst();
    if (atomEntry.getDetail() != null) {
        XmlElement xmlElement = atomEntry.getDetail().getChild("entry");
        if (xmlElement != null) {
            atomEntry = new AtomEntry(xmlElement);
            atomResult.entries.set(0, atomEntry);
        }
    }
    String templateUrl = null;
    if (this.article != null) {
        templateUrl = this.article.getTemplateHref();
    } else if (this.bookInfo != null) {
        templateUrl = this.bookInfo.getTemplate();
    }
    boolean findHead = false;
    TemplateInfo templateInfo;
    if (!TextUtils.isEmpty(templateUrl)) {
        templateInfo = ReaderTemplates.getTemplate(templateUrl);
        // findHead can only be true when templateInfo is non-null, which the size checks below
        // rely on. It turns false once one image has been chosen as the head image.
        findHead = templateInfo != null && templateInfo.hasHeadImage();
    } else {
        templateInfo = null;
    }
    if (atomEntry == null) return;
    String html = atomEntry.getContent();
    List matches = Utils.findTagMatches(html);
    SettingsKeys settings = RequestManager.getListener();
    // Text mode defaults to off, so images count as shown when no settings listener exists.
    boolean showImages = settings == null ? true : !settings.getBoolean("system_setting_text_mode", false);
    int offset = 0;
    HashMap imageMap = new HashMap<>();
    HashMap categoryMap;
    // Image categories take the template's image quality. The map by link href is built only for
    // head-image templates, so the chosen head image's category can later be set to scale 100.
    if (templateInfo != null) {
        ImageCategory[] images = atomEntry.getImageCategories();
        if (images != null) {
            for (ImageCategory image : images) {
                image.setScale(templateInfo.getImageQuality());
            }
            if (templateInfo.hasHeadImage()) {
                categoryMap = new HashMap<>();
                for (ImageCategory image : images) {
                    categoryMap.put(image.getLinkHref(), image);
                }
            } else {
                categoryMap = null;
            }
        } else {
            categoryMap = null;
        }
    } else {
        categoryMap = null;
    }
    int index = 0;
    // index numbers images from 1 in document order. In the rewriting branches, the absolute value
    // of each imageMap key equals the data-id written into that tag.
    for (HtmlMatch htmlMatch : (List<HtmlMatch>) matches) {
        String tag = htmlMatch.tag;
        String src = Utils.findUrl(tag).text;
        if (TextUtils.isEmpty(src)) continue;
        // For tags other than img, outside lowQuality, a cached copy of the URL replaces the value
        // with the local file path and shifts later positions. Every such URL is also queued on
        // the HTTP request queue, reporting to this task only when a request id is set.
        if (!tag.substring(0, 4).toLowerCase().equals("<img")) {
            HttpResponse2 cached = null;
            if (!this.lowQuality) {
                cached = CacheManager.findEntry(Codec.md5(src), this.lowQuality);
            }
            if (cached != null) {
                String localPath = cached.getFile().toString();
                html = this.replaceImageTag(html, htmlMatch, src, "", localPath, 0, offset, false);
                offset += htmlMatch.shift;
            }
            ImageTask imageTask = ImageTask.fromUrlFlags(src, false, false, false, this.lowQuality);
            imageTask.setPriority(0);
            if (this.getRequestId() != 0) {
                imageTask.setRequestId(this.getRequestId());
                imageTask.setListener(this);
                imageTask.setListener(this.getSession());
            }
            HttpManager.getInstance().getRequestQueue().submit(imageTask);
        } else if (this.lowQuality) {
            if (tag.contains(PROFILE_ATTR)) {
                index++;
                imageMap.put(index, src);
            } else if (findHead) {
                int[] size = Utils.parseImageSize(tag);
                // The first img whose declared size reaches the template's minimum width and
                // height becomes the head image, requested at 100. Later images get the ordinary
                // template URL.
                if (size[0] >= templateInfo.getHeadMinWidth() && size[1] >= templateInfo.getHeadMinHeight()) {
                    index++;
                    imageMap.put(index, templateInfo.getHeadImageUrl(src, 100));
                    findHead = false;
                } else {
                    index++;
                    imageMap.put(index, templateInfo.getImageUrl(src));
                }
            } else {
                index++;
                imageMap.put(index, templateInfo != null ? templateInfo.getImageUrl(src) : src);
            }
        } else if (tag.contains(PROFILE_ATTR)) {
            index++;
            imageMap.put(index, src);
            html = this.replaceImageTag(html, htmlMatch, src, src, "", index, offset, true);
            offset += htmlMatch.shift;
        } else {
            // Example: with text mode on, the third image is stored under -3, while its tag gets
            // data-id='3'.
            index++;
            String prefix = "";
            String imageUrl;
            if (findHead) {
                int[] size = Utils.parseImageSize(tag);
                if (size[0] >= templateInfo.getHeadMinWidth() && size[1] >= templateInfo.getHeadMinHeight()) {
                    imageUrl = templateInfo.getHeadImageUrl(src, 100);
                    findHead = false;
                    ImageCategory imageCategory = categoryMap != null ? (ImageCategory) categoryMap.get(src) : null;
                    if (imageCategory != null) {
                        imageCategory.setScale(100);
                    }
                    // The prefix closes the emptied value and adds a head='1' attribute to the
                    // rewritten tag.
                    prefix = "' head='1";
                } else {
                    imageUrl = templateInfo.getImageUrl(src);
                }
            } else {
                imageUrl = templateInfo == null ? src : templateInfo.getImageUrl(src);
                prefix = "";
            }
            // a negative key marks an image that is not shown in text mode
            imageMap.put((showImages ? 1 : -1) * index, imageUrl);
            html = this.replaceImageTag(html, htmlMatch, src, imageUrl, prefix, index, offset, true);
            offset += htmlMatch.shift;
        }
    }
    // Extras stay unset when no image URL was collected.
    if (imageMap.size() > 0) {
        atomResult.setExtras(imageMap);
    }
    // The rewritten html goes back into the content element; if the entry has none, the edits are
    // dropped.
    if (atomEntry.getContentElement() != null) {
        atomEntry.getContentElement().setValue(html);
    }
}

/**
 * Sets the marked flag on entries whose ids UidStatusStore lists for the current account, or the
 * default one. Returns early on a null result, null entries or no match.
 */
private void markFavorites(AtomResult atomResult) {
    if (atomResult == null) return;
    if (atomResult.entries == null) return;
    String account = RequestManager.getInstance().getUserAccountOrDefault();
    List markedIds = UidStatusStore.queryUidsInList(RequestManager.getInstance().getContext(), account, atomResult.entries);
    if (markedIds.size() <= 0) return;
    for (AtomEntry atomEntry : atomResult.entries) {
        if (markedIds.contains(atomEntry.getId())) {
            atomEntry.setMarked(true);
        }
    }
}

/**
 * Chooses the source for the task type. It either finishes through a cache or inline path, or
 * sends exactly one request; a null request after the switch means failure.
 */
@Override
public void doWork() {
    HttpRequest httpRequest;
    switch (this.getTaskType()) {
        // When no template is needed or it is already loaded, type 900 falls through to the
        // 904/905 path.
        case 900: {
            String templateUrl;
            if (this.article != null) {
                templateUrl = this.article.getTemplateHref();
            } else if (this.bookInfo != null) {
                templateUrl = this.bookInfo.getTemplate();
            } else {
                templateUrl = null;
            }
            // the reader template has to be downloaded first
            if (!TextUtils.isEmpty(templateUrl) && ReaderTemplates.getTemplate(templateUrl) == null) {
                // Registered as a sub-task, so its outcome comes back through the listener
                // callbacks. A tracked sub-task of type 1003 succeeding makes onSuccess resubmit
                // this task, which runs doWork again.
                ImageTask imageTask = ImageTask.fromFileDownload(templateUrl, true, this.lowQuality);
                this.startSubTask(imageTask);
                this.getTaskManager().submit(imageTask);
                return;
            }
        }
        case 904:
        case 905:
            httpRequest = this.buildArticleRequest();
            if (httpRequest == null) {
                return;
            }
            break;
        case 901:
        case 903: {
            MblogRequest mblogRequest;
            // Microblog feeds need a stored account. Without one the failure code is 501, the same
            // reason handleMblogError treats as an invalid account.
            if (isMblogSource(this.source)) {
                mblogRequest = this.fetchMblogEntry(this.source);
                if (mblogRequest == null) {
                    this.notifyFailure(501, null);
                    this.removeFromManager();
                    return;
                }
            } else {
                mblogRequest = null;
            }
            httpRequest = RequestBuilder.createMblogPostRequest(this.url, mblogRequest, this.bookId, this.chapterId);
            httpRequest.setRetryable(true);
            // The cache entry is passed along so handleResponse unwraps gzip only when the entry
            // says so. On success, the parse task replaces the network request.
            if (this.useCache) {
                CacheEntry cacheEntry = CacheManager.getEntryWithOffline(Codec.md5(httpRequest.getUrl()), this.lowQuality);
                if (cacheEntry != null && cacheEntry.getFile() != null && this.handleResponse(cacheEntry.getFile(), cacheEntry)) {
                    this.removeFromManager();
                    return;
                }
            }
            break;
        }
        case 902:
            httpRequest = RequestBuilder.createAtomRequest(this.url, this.bookId, this.chapterId);
            break;
        default:
            httpRequest = null;
            break;
    }
    // Reached for unknown types. Type 900 also sends completion code 4, as the callbacks do when
    // no sub-task remains.
    if (httpRequest == null) {
        this.notifyFailure(0, null);
        if (this.getTaskType() == 900) {
            this.notifySuccess(4, null);
        }
        this.removeFromManager();
    } else {
        this.request = httpRequest;
        if (this.getTaskType() != 902) {
            this.request.setRetryable(true);
            this.request.setGzip(true);
            // The lowQuality flag is passed to setOfflineCache as it stands. Type 902 requests skip
            // retry and gzip here.
            this.request.setOfflineCache(this.lowQuality);
        }
        // The request priority is taken from the task's group value.
        this.request.setPriority(this.getGroup());
        this.sendRequest(this.request);
    }
}

/**
 * Called for each parsed entry. For types 901 and 903 outside lowQuality, every entry with a
 * detail and an id is cached through SubscribeFetchTask as it arrives; cancelled tasks skip this.
 */
@Override
public void onEntry(AtomEntry atomEntry) {
    if (this.isCancelled()) {
        return;
    }
    switch (this.getTaskType()) {
        case 901:
        case 903:
            if (!this.lowQuality && atomEntry.getDetail() != null && !TextUtils.isEmpty(atomEntry.getId())) {
                SubscribeFetchTask.cacheAtomFile(atomEntry);
            }
            break;
        default:
            break;
    }
}

/**
 * Adjusts the parsed result per task type before the base class sees it. For type 904 with
 * entries, the method returns early and never reaches super.onResult.
 */
@Override
public void onResult(AtomResult atomResult) {
    switch (this.getTaskType()) {
        case 900: {
            this.processHtml(atomResult);
            break;
        }
        case 901: {
            // The article is flagged when the newest entry id differs from its stored latest id,
            // or when it has none.
            if (atomResult.entries.size() > 0 && this.article != null) {
                String lastEntryId = this.article.getLatestAid();
                if (TextUtils.isEmpty(lastEntryId) || !lastEntryId.equals(atomResult.entries.getFirst().getId())) {
                    this.article.setFlagged(true);
                }
            }
            if (atomResult.feed != null) {
                // The feed's template parameter is parsed as JSON. A logo object with a non-empty
                // src is downloaded; malformed JSON is only logged.
                String extension = atomResult.feed.getTemplateParam();
                if (extension != null) {
                    try {
                        JSONObject logo = new JSONObject(extension).optJSONObject("logo");
                        if (logo != null) {
                            String logoUrl = logo.optString("src");
                            if (!TextUtils.isEmpty(logoUrl)) {
                                this.getTaskManager().submit(ImageTask.fromUrlAt(logoUrl, 0, this.lowQuality));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            this.markFavorites(atomResult);
            this.handleMblogError(atomResult);
            break;
        }
        case 903: {
            this.markFavorites(atomResult);
            this.handleMblogError(atomResult);
            break;
        }
        case 904: {
            if (atomResult.entries.size() > 0) {
                AtomEntry atomEntry = atomResult.entries.getFirst();
                if (atomEntry.getDetail() != null) {
                    XmlElement xmlElement = atomEntry.getDetail().getChild("entry");
                    if (xmlElement != null) {
                        atomEntry = new AtomEntry(xmlElement);
                        atomResult.entries.set(0, atomEntry);
                    }
                }
                String content = atomEntry.getContent();
                if (content != null) {
                    // The pattern is case-insensitive, lets the dot match newlines and is greedy,
                    // so group 1 runs from the first opening body tag to the last closing one.
                    Matcher matcher = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(content);
                    if (matcher != null && matcher.find()) {
                        // Script elements whose content holds no '<' are removed and the rest is
                        // wrapped in a div. The ContentTransaction reports back to this task,
                        // whose four-argument callbacks end it.
                        String body = "<div>" + matcher.group(1).replaceAll("(?is)<script[^>]*>[^<]*</script>", "") + "</div>";
                        PendingTask contentTransaction = ContentTransaction.create(atomEntry.getTitle(), body, atomEntry.getId(), this.source,
                                atomEntry.getLinkHref(ApiAction.EAlernate));
                        contentTransaction.setListener(this);
                        this.getTaskManager().submit(contentTransaction);
                        return;
                    }
                }
                // Content without a body element fails the same way as a result with no entries.
                this.notifyFailure(0, null);
                return;
            }
            this.notifyFailure(0, null);
            break;
        }
        case 905: {
            if (atomResult.entries.size() > 0) {
                AtomEntry first = atomResult.entries.getFirst();
                if (first.getDetail() != null) {
                    XmlElement xmlElement = first.getDetail().getChild("entry");
                    if (xmlElement != null) {
                        AtomEntry atomEntry = new AtomEntry(xmlElement);
                        atomResult.entries.set(0, atomEntry);
                        if (atomEntry.getContent() != null) {
                            String link;
                            // The article link is built only when the entry is not yet loaded, or
                            // the record not yet downloaded, and a source id exists. Otherwise the
                            // footer uses fixed text.
                            if (this.article != null && !this.article.isLoaded()) {
                                link = atomEntry.getSourceId();
                                if (!TextUtils.isEmpty(link)) {
                                    link = "http://books.example/c/" + link + "/" + this.article.getId();
                                }
                            } else if (this.bookInfo != null && !this.bookInfo.isDownloaded()) {
                                link = atomEntry.getSourceId();
                                if (!TextUtils.isEmpty(link)) {
                                    link = "http://books.example/c/" + link + "/" + this.bookInfo.getId();
                                }
                            } else {
                                link = null;
                            }
                            String footer;
                            if (!TextUtils.isEmpty(link)) {
                                footer = String.format("<div><p>\u5206\u4eab\u81ea<a href='http://books.example'>\u793a\u4f8b\u4e66\u5c4b</a>\uff0c<a href='%s'>\u67e5\u770b\u6587\u7ae0\u8be6\u60c5</a></p></div>", link);
                            } else {
                                footer = "<div><p>\u5206\u4eab\u81ea\u793a\u4f8b\u4e66\u5c4b\uff0c\u6b22\u8fce\u8bbf\u95ee\u5b98\u65b9\u7f51\u7ad9\uff1a<a href='http://books.example'>http://books.example</a></p></div>";
                            }
                            String content = atomEntry.getContent();
                            // The footer goes before the last closing body tag, or at the end when
                            // there is none.
                            int bodyEnd = content.lastIndexOf("</body>");
                            if (bodyEnd >= 0) {
                                atomEntry.setContent(content.substring(0, bodyEnd) + footer + content.substring(bodyEnd));
                            } else {
                                atomEntry.setContent(content + footer);
                            }
                        }
                    }
                }
            }
            break;
        }
        default:
            break;
    }
    super.onResult(atomResult);
}

/**
 * Sub-task success. Types 904 and 905 finish this task with code 0. Other reports count only if
 * the id was registered, and then the type decides: 1003 resubmits this task, 902 forwards the
 * extra entry as code 2, and 1000 with a CachedImage forwards the file path as code 3. When the
 * pending list is empty, code 4 follows.
 */
@Override
public void onSuccess(int code, int taskType, int taskId, Object data) {
    switch (taskType) {
        case 904:
        case 905:
            this.notifySuccess(0, data);
            this.removeFromManager();
            break;
        default:
            if (!this.removePending(Integer.valueOf(taskId))) {
                break;
            }
            if (taskType == 1003) {
                this.getTaskManager().submit(this);
                break;
            }
            if (taskType == 902) {
                this.notifySuccess(2, data);
            } else if (taskType == 1000 && data != null && data instanceof CachedImage) {
                CachedImage downloadResult = (CachedImage) data;
                if (downloadResult.info != null) {
                    // The resource id is the reported code when positive, otherwise the hash code
                    // of the downloaded URL.
                    this.notifySuccess(3, new ArticleResourceResult(downloadResult.info.getFile().toString(),
                            code <= 0 ? downloadResult.url.hashCode() : code));
                }
            }
            if (this.pendingIds == null) {
                this.notifySuccess(4, null);
                break;
            }
            // Emptiness is checked under the same lock that removePending and startSubTask use on
            // the list.
            synchronized (this.pendingIds) {
                if (this.pendingIds.size() == 0) {
                    this.notifySuccess(4, null);
                }
                break;
            }
    }
}

/**
 * For type 902 with a known entry id, replaces the payload with a one-entry result carrying only
 * the id and whether FavoriteStore lists it as a favorite, sent as code 2. Other types go to the
 * base class.
 */
@Override
protected void onSuccess(int code, Object data) {
    String entryId = null;
    if (this.article != null) {
        entryId = this.article.getId();
    } else if (this.bookInfo != null) {
        entryId = this.bookInfo.getUid();
    }
    if (this.getTaskType() == 902 && entryId != null) {
        boolean favorite = FavoriteStore.isFavorite(RequestManager.getInstance().getContext(), this.bookId, entryId);
        AtomEntry atomEntry = new AtomEntry();
        atomEntry.setId(entryId);
        atomEntry.setCollected(favorite);
        AtomResult atomResult = new AtomResult();
        atomResult.entries.add(atomEntry);
        this.notifySuccess(2, atomResult);
    } else {
        super.onSuccess(code, data);
    }
}

@Override
public void onResultUpdated(AtomResult atomResult) {
    if (this.isCancelled()) {}
}

/**
 * Sub-task failure. Types 904, 905 and 1003 fail this task with the same code. Codes 10002, 10011,
 * 10013 and 10014 are forwarded through sendFailure and end this task, whatever sub-task raised
 * them. Other failures of registered sub-tasks still count toward completion: when the last one
 * ends, code 4 is sent as success and the task leaves the manager.
 */
@Override
public void onFailure(int code, int taskType, int taskId, Object data) {
    switch (taskType) {
        case 904:
        case 905:
        case 1003:
            this.notifyFailure(code, null);
            this.removeFromManager();
            break;
        default:
            switch (code) {
                case 10002:
                case 10011:
                case 10013:
                case 10014:
                    this.sendFailure(code, taskType, taskId, data);
                    this.removeFromManager();
                    break;
                default:
                    if (!this.removePending(Integer.valueOf(taskId))) {
                        break;
                    }
                    if (taskType == 1003) {
                        this.notifyFailure(1, data);
                        this.removeFromManager();
                        break;
                    }
                    if (this.pendingIds == null) {
                        this.notifySuccess(4, null);
                        this.removeFromManager();
                        break;
                    }
                    synchronized (this.pendingIds) {
                        if (this.pendingIds.size() == 0) {
                            this.notifySuccess(4, null);
                            this.removeFromManager();
                        }
                        break;
                    }
            }
            break;
    }
}

/**
 * Receives this task's own result, including inline results passed by buildArticleRequest. Type
 * 904 sends nothing here, and 905 forwards the data as success code 0. For other types, AtomResult
 * data is completed per type before going to the base class.
 */
@Override
protected void onFailure(int code, Object data) {
    String entryId = null;
    int imageIndex = 0;
    switch (this.getTaskType()) {
        case 904:
            break;
        case 905:
            this.notifySuccess(0, data);
            break;
        default:
            if (data != null && data instanceof AtomResult) {
                AtomResult atomResult = (AtomResult) data;
                if (this.getTaskType() == 900) {
                    // Sub-tasks are collected first and submitted only after the result has been
                    // forwarded with code 1.
                    List tasks = new LinkedList<>();
                    AtomEntry first;
                    if (((AtomResult) data).entries.size() > 0) {
                        first = ((AtomResult) data).entries.getFirst();
                    } else {
                        first = null;
                    }
                    if (this.includeExtras && first != null) {
                        if (first != null && this.includeEntry) {
                            String extraUrl = first.getLinkHref(ApiAction.EPRISExtra);
                            if (extraUrl != null) {
                                ArticleLoadTask extraTask = createFromUrl(this.bookId, this.chapterId, extraUrl, first.getId());
                                extraTask.setPriority(this.getPriority() - 1);
                                tasks.add(extraTask);
                                this.startSubTask(extraTask);
                            }
                        }
                        Map imageMap = atomResult.getExtras();
                        // The extras map comes from processHtml. index counts non-empty URLs in
                        // the map's iteration order, not the map keys, and the priority never
                        // drops below 0.
                        if (this.lowQuality && imageMap != null) {
                            int index = 0;
                            for (String imageUrl : (Collection<String>) imageMap.values()) {
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    index++;
                                    ImageTask imageTask = ImageTask.fromUrlAt(imageUrl, index, this.lowQuality);
                                    imageTask.setPriority(this.getPriority() > 0 ? this.getPriority() - 1 : 0);
                                    tasks.add(imageTask);
                                    this.startSubTask(imageTask);
                                }
                            }
                        }
                    }
                    if (this.lowQuality) {
                        int displayType;
                        if (this.article != null) {
                            displayType = this.article.getTypeMask();
                        } else {
                            displayType = this.bookInfo.getCategoryValue();
                        }
                        // Type masks 512 and 2048 use the cover image, and others use the
                        // thumbnail. With SHOW_REAL_SRC the cover is queued as well, and
                        // addImageTask ignores empty URLs.
                        boolean wide = displayType == 512 || displayType == 2048;
                        this.addImageTask(wide
                                ? (this.article != null ? this.article.getCoverImageUrl() : this.bookInfo.getImage())
                                : (this.article != null ? this.article.getThumbnailUrl() : this.bookInfo.getThumbnail()), tasks);
                        if (SHOW_REAL_SRC) {
                            this.addImageTask(wide
                                    ? (this.article != null ? this.article.getCoverImageUrl() : this.bookInfo.getImage())
                                    : (this.article != null ? this.article.getCoverImageUrl() : this.bookInfo.getImage()), tasks);
                        }
                        if (this.article != null && this.article.hasImageThumbnail()) {
                            this.addImageTask(this.article.getImageThumbnailIconUrl(), tasks);
                            if (SHOW_REAL_SRC) {
                                this.addImageTask(this.article.getImageThumbnailLargeUrl(), tasks);
                            }
                        } else if (this.bookInfo != null && this.bookInfo.hasReUser()) {
                            this.addImageTask(this.bookInfo.getUserImg(), tasks);
                            if (SHOW_REAL_SRC) {
                                this.addImageTask(this.bookInfo.getReUserImg(), tasks);
                            }
                        }
                    }
                    if (this.loadImages && first != null) {
                        ImageCategory[] images = first.getImageCategories();
                        if (images != null) {
                            List queuedUrls = new LinkedList<>();
                            // queuedUrls stops a URL shared by several categories, or used as both
                            // scaled and full size, from being downloaded twice.
                            for (; imageIndex < images.length; imageIndex++) {
                                String smallUrl = images[imageIndex].getScaledUrl();
                                if (!TextUtils.isEmpty(smallUrl) && !queuedUrls.contains(smallUrl)) {
                                    queuedUrls.add(smallUrl);
                                    this.addImageTask(smallUrl, tasks);
                                }
                                if (SHOW_REAL_SRC) {
                                    String largeUrl = images[imageIndex].getFullUrl();
                                    if (!TextUtils.isEmpty(largeUrl) && !queuedUrls.contains(largeUrl)) {
                                        queuedUrls.add(largeUrl);
                                        this.addImageTask(largeUrl, tasks);
                                    }
                                }
                            }
                        }
                    }
                    // The result goes out with code 1 before any sub-task is submitted. With none
                    // queued, completion code 4 follows at once.
                    super.onFailure(1, data);
                    if (tasks.size() > 0) {
                        for (PendingTask pendingTask : (List<PendingTask>) tasks) {
                            this.getTaskManager().submit(pendingTask);
                        }
                        break;
                    }
                    this.notifySuccess(4, null);
                    break;
                }
                // Type 902 marks the first entry as collected when the favorites store lists the
                // entry id under bookId.
                if (this.getTaskType() == 902) {
                    if (this.article != null) {
                        entryId = this.article.getId();
                    } else if (this.bookInfo != null) {
                        entryId = this.bookInfo.getUid();
                    }
                    AtomEntry first = atomResult.entries.size() > 0 ? atomResult.entries.getFirst() : null;
                    if (first != null && entryId != null && FavoriteStore.isFavorite(RequestManager.getInstance().getContext(), this.bookId, entryId)) {
                        first.setCollected(true);
                    }
                } else if (this.getTaskType() == 901) {
                    if (this.article != null) {
                        // Code 1 saves the article through saveArticleCache; any other code calls
                        // SubscribeManager.touchRefresh for it instead.
                        if (code != 1) {
                            SubscribeManager.touchRefresh(RequestManager.getInstance().getContext(), this.article);
                        } else {
                            this.saveArticleCache();
                        }
                        ((AtomResult) data).setSource(this.article.getSubscribeHref());
                    }
                    if (data != null && data instanceof AtomResult) {
                        AtomResult feedResult = (AtomResult) data;
                        // Each distinct template href in the result is downloaded once. These
                        // downloads are not registered, so their callbacks are ignored by
                        // removePending.
                        HashSet templateUrls = new HashSet<>();
                        for (AtomEntry atomEntry : feedResult.entries) {
                            String templateUrl = atomEntry.getTemplateHref();
                            if (!TextUtils.isEmpty(templateUrl) && !templateUrls.contains(templateUrl)) {
                                templateUrls.add(templateUrl);
                            }
                        }
                        for (String templateUrl : (HashSet<String>) templateUrls) {
                            this.getTaskManager().submit(ImageTask.fromFileDownload(templateUrl, false, this.lowQuality));
                        }
                    }
                }
                super.onFailure(code, data);
                break;
            }
            // Data that is not an AtomResult reaches the base class unchanged.
            super.onFailure(code, data);
            break;
    }
}
}
