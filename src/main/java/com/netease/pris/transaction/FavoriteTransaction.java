/*
 * Keeps the user's favorites in step between the local FavoriteStore and TmpArticleStore tables
 * and the server. A single task type code selects the job: 500 load, 501 add, 502 remove, 504 load
 * a folder, 505 upload local favorites. The static factories set the type and the target (article,
 * source, result or url), and doWork picks the matching build method. That method either returns
 * an HTTP request to send, or, for guests and some offline cases, does the work locally, notifies
 * success itself and returns null so the task leaves the manager. Server replies come back through
 * onResult, which mirrors them into the local tables, and onFailure resubmits a sync while local
 * entries remain.
 */
package com.netease.pris.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.http.cache.CacheManager;
import com.netease.cache2.HttpResponse2;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomOkResponse;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.storage.FavoriteStore;
import com.netease.pris.storage.TmpArticleStore;
import com.netease.pris.util.Codec;
import com.netease.pris.util.PhoneUtil;
import com.netease.xml.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.entity.ByteArrayEntity;

public class FavoriteTransaction extends BaseProtocolTask {
    static final String FAVORITE_TRANSACTION_NAME = "PRISTransactionFavorite";

    /**
     * Type 505 uploads the favorites stored locally; buildRecentRequest sends them in batches.
     */
    static public FavoriteTransaction createSync(String uid, String xpath) {
        return new FavoriteTransaction(uid, xpath, 505);
    }

    static public FavoriteTransaction createAddArticle(String uid, String xpath, AtomEntry entry) {
        FavoriteTransaction t = new FavoriteTransaction(uid, xpath, 501);
        t.article = entry;
        return t;
    }

    static public FavoriteTransaction createAddSource(String uid, String xpath, ArticleRecord source) {
        FavoriteTransaction t = new FavoriteTransaction(uid, xpath, 501);
        t.source = source;
        return t;
    }

    /**
     * Type 502 with a whole result and no article or source, so doWork routes it to
     * buildRemoveRequest, which removes every entry in result.
     */
    static public FavoriteTransaction createFromResult(String uid, String xpath, AtomResult result) {
        FavoriteTransaction t = new FavoriteTransaction(uid, xpath, 502);
        t.result = result;
        return t;
    }

    /**
     * Type 504 loads the favorites folder at url; guests get an empty result instead.
     */
    static public FavoriteTransaction createFolderItem(String url, String uid, String xpath) {
        FavoriteTransaction t = new FavoriteTransaction(uid, xpath, 504);
        t.url = url;
        return t;
    }

    private FavoriteTransaction(String uid, String xpath, int type) {
        super(type);
        userId = uid;
        category = xpath;
    }

    /**
     * Builds a POST whose body is an XML declaration plus the root element from
     * RequestBuilder.parseElement, with entry elements inserted before its closing tag. With list
     * set, every entry is appended and a failed append is skipped. With only record set, a failed
     * append notifies failure and returns null. With neither set, the element is sent with no
     * entries.
     */
    private HttpRequest buildUploadRequest(LinkedList<AtomEntry> list, ArticleRecord record) {
        PrisRequest req = RequestBuilder.createPostOnlyRequest(userId, category);
        XmlElement root = RequestBuilder.parseElement(userId);
        String xml  = root.toString();
        // Cutting at the last '<' splits off the closing tag: for "<f a='1'></f>" the text "<f
        // a='1'>" is written now and "</f>" after the entries.
        int lastIndex = xml.lastIndexOf('<');
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            os.write(xmlHeader.getBytes());
            // do not close the folder tag
            os.write(xml.substring(0, lastIndex).getBytes("UTF-8"));
            String footer = xml.substring(lastIndex);
            
            if (list != null) {
                for (AtomEntry entry : list) {
                    // Excluded entries are passed as local articles, so their cached XML is copied
                    // in place of an id and title element.
                    appendEntry(os, entry.getId(), entry.getTitle(), entry.isExcluded());
                }
            } else if (record != null
                    && !appendEntry(os, record.getUid(), record.getTitle(), TextUtils.isEmpty(record.getLink()))) {
                notifyFailure(0, null);
                return null;
            }
            os.write(footer.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // attach entry data to the request
        ByteArrayEntity entity = new ByteArrayEntity(os.toByteArray());
        req.setEntity(entity);
        return req;
    }

    /**
     * Wraps the target in a one-success result shaped like a server reply; the id comes from
     * article when set, otherwise from source's uid.
     */
    private AtomResult buildLocalResult(String id) {
        AtomResult localResult = new AtomResult();
        AtomOkResponse ao = new AtomOkResponse();
        ao.setId(article != null ? article.getId() : source.getUid());
        localResult.successes.add(ao);
        return localResult;
    }

    /**
     * Writes one entry element to stream and reports whether anything was written. A non-local
     * article becomes an entry element with the escaped id and title, and a null title becomes
     * empty. A local article is looked up in the HTTP cache by the MD5 of its id, and its gzipped
     * body is copied without its XML declaration. Returns false when no cache entry exists or any
     * step throws.
     */
    private boolean appendEntry(OutputStream stream, String id, String t, boolean isLocalArticle) {
        String title = t;
        if (title == null) {
            title = "";
        }
        try {
            if (!isLocalArticle) {
                stream.write(String.format("<entry><id>%s</id><title>%s</title></entry>",
                        XmlElement.escape(id), XmlElement.escape(title)).getBytes("UTF-8"));
                return true;
            } else {
                HttpResponse2 entry = CacheManager.findEntry(Codec.md5(id), false);
                if (entry != null) {
                    InputStream is = null;
                    try {
                        is = new GZIPInputStream(entry.getInputStream());
                        byte[] b = new byte[2048];
                        String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
                        // Skips as many bytes as the declaration string has, so only the markup
                        // after it reaches the request body.
                        is.read(b, 0, xmlHeader.length());
                        // Copies the rest in 2048-byte chunks until read returns -1.
                        for (int n = is.read(b); n >= 0; n = is.read(b)) {
                            stream.write(b, 0, n);
                        }
                        return true;
                    } finally {
                        // The nested finally releases the cache entry even when closing the stream
                        // throws.
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } finally {
                            entry.release();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static public FavoriteTransaction loadFavorites(String uid, String xpath) {
        return new FavoriteTransaction(uid, xpath, 500);
    }

    static public FavoriteTransaction createRemoveArticle(String uid, String xpath, AtomEntry entry) {
        FavoriteTransaction t = new FavoriteTransaction(uid, xpath, 502);
        t.article = entry;
        return t;
    }

    static public FavoriteTransaction createRemoveSource(String uid, String xpath, ArticleRecord source) {
        FavoriteTransaction t = new FavoriteTransaction(uid, xpath, 502);
        t.source = source;
        return t;
    }

    /**
     * Flags every entry as marked before the list is written to the article table.
     */
    private void markAllRead(AtomResult result) {
        for (AtomEntry entry : result.entries) {
            entry.setMarked(true);
        }
    }

    /**
     * Reads the stored favorites for uid, passing all through to FavoriteStore, and marks each
     * one; a null list from the store gives an empty result, so callers always get an object.
     */
    AtomResult loadLocal(String uid, boolean all) {
        LinkedList<AtomEntry> list = FavoriteStore.getFavorites(RequestManager.getInstance().getContext(), uid, all);
        AtomResult localResult;
        if (list != null) {
            for (AtomEntry entry : list) {
                entry.setMarked(true);
            }
            localResult = new AtomResult(list);
        } else {
            localResult = new AtomResult();
        }
        return localResult;
    }

    HttpRequest buildLoadRequest() {
        HttpRequest prisreq = null;
        // Guests have no server copy, so the stored favorites are answered directly: the page
        // index is set to their count, the article rows under sub id "-2" are replaced by them,
        // and success is notified without a request.
        if (RequestManager.getInstance().isGuest()) {
            AtomResult localFavs = loadLocal(userId, true);
            if (localFavs != null) {
                localFavs.setPageIndex(localFavs.entries.size());
            }
            Context context = RequestManager.getInstance().getContext();
            // Deleting first keeps rows for favorites removed since the last load from staying
            // behind; an empty list leaves those rows cleared.
            TmpArticleStore.deleteBySubId(context, "-2");
            if (localFavs.entries.size() > 0) {
                TmpArticleStore.replaceArticles(context, localFavs.entries, null, true);
            }
            notifySuccess(getTaskType(), localFavs);
        } else {
            prisreq = RequestBuilder.createPathRequest(userId, category);
            prisreq.setCacheEnabled(true);
            prisreq.setSaveToCache(true);
            prisreq.setSuffix(userId);
        }
        return prisreq;
    }

    HttpRequest loadFolder() {
        HttpRequest prisreq = null;
        if (RequestManager.getInstance().isGuest()) {
            notifySuccess(getTaskType(), new AtomResult());
        } else {
            prisreq = new PrisRequest(url);
            prisreq.setCacheEnabled(true);
            prisreq.setSaveToCache(true);
            prisreq.setSuffix(userId);
        }
        return prisreq;
    }
    
    /**
     * Uploads local favorites in batches, loading them on first use; when nothing is stored it
     * notifies success with null data and sends nothing.
     */
    HttpRequest buildRecentRequest() {
        if (result == null) {
            result = loadLocal(userId, false);
        }
        if (result.entries == null || result.entries.size() == 0) {
            notifySuccess(0, null);
            return null;
        }
        int count = result.entries.size();
        int i = 0;
        int pos = 0;
        AtomResult sync = new AtomResult();
        
        // Stops at the fourth excluded entry, so a batch holds at most three excluded ones, which
        // are uploaded with their cached content. Example: A(excluded), B, C(excluded),
        // D(excluded), E(excluded), F stops at E with i = 4, so A to D form the batch; with no
        // fourth excluded entry, i reaches count and all entries are taken.
        for (i = 0; i < count; ++i) {
            AtomEntry entry = result.entries.get(i);
            if (entry.isExcluded()) {
                ++pos;
                if (pos > 3) {
                    break;
                }
            }
        }
        List<AtomEntry> list = result.entries.subList(0, i);
        sync.entries.addAll(list);
        // subList is a view, so clearing it removes the batch from result.entries; a resubmitted
        // task (see onFailure) then starts with what is left, E and F in the example.
        list.clear();
        // The batch goes out in reverse of the stored order, D first in the example.
        Collections.reverse(sync.entries);
        return buildUploadRequest(sync.entries, null);
    }

    /**
     * Guests and offline users get the favorite written to FavoriteStore and flagged in
     * TmpArticleStore at once, with a one-entry success result. Online users get an upload
     * request, and the tables are updated from the reply in onResult. A source is reported back as
     * a new entry that carries only its uid.
     */
    HttpRequest buildAddRequest() {
        HttpRequest prisreq = null;
        Context context = RequestManager.getInstance().getContext();
        if (RequestManager.getInstance().isGuest()) {
            AtomResult result = new AtomResult();
            if (article != null) {
                FavoriteStore.addFavorite(context, userId, article);
                TmpArticleStore.updateFavoriteByUid(context, article.getId(), true);
                result.entries.add(article);
            } else {
                FavoriteStore.addFavoriteEntry(context, userId, source);
                TmpArticleStore.updateFavorite(context, source, true);
                AtomEntry aliveEntry = new AtomEntry();
                aliveEntry.setId(source.getUid());
                result.entries.add(aliveEntry);
            }
            // Only the guest branch counts anonymous favorites; the offline branch below leaves
            // the count alone.
            PrisConfig.setAnonymousFavoriteCount(PrisConfig.getAnonymousFavoriteCount() + 1);
            notifySuccess(getTaskType(), result);
        } else {
            if (PhoneUtil.isNetworkAvailable(context)) {
                if (article != null) {
                    // The article is converted so both kinds of target go through the
                    // single-record path of buildUploadRequest.
                    prisreq = buildUploadRequest(null, new ArticleRecord(article));
                } else {
                    prisreq = buildUploadRequest(null, source);
                }
            } else {
                AtomResult result = new AtomResult();
                if (article != null) {
                    FavoriteStore.addFavorite(RequestManager.getInstance().getContext(), userId, article);
                    TmpArticleStore.updateFavoriteByUid(context, article.getId(), true);
                    result.entries.add(article);
                } else {
                    FavoriteStore.addFavoriteEntry(RequestManager.getInstance().getContext(), userId, source);
                    TmpArticleStore.updateFavorite(context, source, true);
                    AtomEntry aliveEntry = new AtomEntry();
                    aliveEntry.setId(source.getUid());
                    result.entries.add(aliveEntry);
                }
                notifySuccess(getTaskType(), result);
            }
        }
        return prisreq;
    }

    /**
     * Runs only when neither article nor source is set, and removes every entry of result. Guests
     * have it done locally and get one success per entry id; other users get a request built from
     * result.
     */
    HttpRequest buildRemoveRequest() {
        HttpRequest prisreq = null;
        Context context = RequestManager.getInstance().getContext();
        if (RequestManager.getInstance().isGuest()) {
            FavoriteStore.removeFavoriteArticles(context, userId, result.entries);
            for (AtomEntry entry : result.entries) {
                TmpArticleStore.updateFavoriteByUid(context, entry.getId(), false);
            }
            
            AtomResult localResult = new AtomResult();
            for (AtomEntry atomEntry : result.entries) {
                AtomOkResponse ao = new AtomOkResponse();
                ao.setId(atomEntry.getId());
                localResult.successes.add(ao);
            }
            notifySuccess(getTaskType(), localResult);
            
            return null;
        } else {
            prisreq = RequestBuilder.createBookRequest(result, userId, category);
        }
        return prisreq;
    }

    /**
     * Removes the single article or source. Guests remove it locally and succeed at once. Online,
     * the local row is removed and flag cleared before the request is built. Offline, the result
     * of FavoriteStore.deleteFavorite decides: true succeeds locally, and false becomes a failure
     * with no request.
     */
    HttpRequest buildDeleteRequest() {
        HttpRequest prisreq = null;
        Context context = RequestManager.getInstance().getContext();
        String articleId = article != null ? article.getId() : source.getUid();
        if (RequestManager.getInstance().isGuest()) {
            FavoriteStore.removeFavorite(context, userId, articleId);
            // A source is cleared through its record, an article through its id.
            if (source != null) {
                TmpArticleStore.updateFavorite(context, source, false);
            } else {
                TmpArticleStore.updateFavoriteByUid(context, articleId, false);
            }
            AtomResult localResult = buildLocalResult(articleId);
            notifySuccess(getTaskType(), localResult);
            return null;
        } else {
            if (PhoneUtil.isNetworkAvailable(RequestManager.getInstance().getContext())) {
                FavoriteStore.removeFavorite(context, userId, articleId);
                if (source != null) {
                    TmpArticleStore.updateFavorite(context, source, false);
                } else {
                    TmpArticleStore.updateFavoriteByUid(context, articleId, false);
                }
                prisreq = RequestBuilder.createCatalogRequest(articleId, userId, category);
            } else {
                boolean deleteSuccess = FavoriteStore.deleteFavorite(context, userId, articleId);
                if (deleteSuccess) {
                    if (source != null) {
                        TmpArticleStore.updateFavorite(context, source, false);
                    } else {
                        TmpArticleStore.updateFavoriteByUid(context, articleId, false);
                    }
                    AtomResult localResult = buildLocalResult(articleId);
                    notifySuccess(getTaskType(), localResult);
                } else {
                    notifyFailure(0, null);
                }
                return null;
            }
        }
        return prisreq;
    }

    @Override
    public void doWork() {
        HttpRequest req = null;
        // Until the service URL is synced, the task is handed back to the manager and nothing is
        // built.
        if (!PrisConfig.isServiceUrlSynced()) {
            RequestManager.getInstance().executeTask(this);
            return;
        }
        switch (getTaskType()) {
            case 500: // load favorites
                req = buildLoadRequest();
                break;
            case 505: // sync local favorites
                // Guests have nothing to sync, so req stays null and the task just leaves the
                // manager.
                if (!RequestManager.getInstance().isGuest()) {
                    req = buildRecentRequest();
                }
                break;
            case 501: // add favorite
                if (article != null || source != null) {
                    req = buildAddRequest();
                } else {
                    notifyFailure(0, null);
                }
                break;
            case 502: // remove favorites
                // A single target means one delete; otherwise the whole result list is removed.
                if (article != null || source != null) {
                    req = buildDeleteRequest();
                } else {
                    req = buildRemoveRequest();
                }
                break;
            case 504: { // load folder
                req = loadFolder();
                break;
            }
        }
        // A null request means the build method already notified success or failure, or there was
        // nothing to do, so the task is removed instead of waiting for a reply.
        if (req != null) {
            request = req;
            sendRequest(request);
        } else {
            this.removeFromManager();
        }
    }

    @Override
    public void onResult(AtomResult result) {
        Context context = RequestManager.getInstance().getContext();
        switch (getTaskType()) {
            case 500: {
                AtomResult localFavs = loadLocal(userId, true);
                // The server total comes from the count attribute of pris:favorite (0 when
                // absent). The local favorites are then put in front and their number added, so a
                // server count of 10 plus 3 local entries gives page index 13.
                XmlElement count = result.feed.getChild("pris:favorite");
                if (count != null) {
                    result.setPageIndex(count.getInt("count", 0));
                }
                if (localFavs != null) {
                    result.entries.addAll(0, localFavs.entries);
                    result.setPageIndex(result.getPageIndex() + localFavs.entries.size());
                }
                TmpArticleStore.deleteBySubId(context, "-2");
            }
            // Type 500 falls into this case with no break, so the merged list is marked and
            // written to TmpArticleStore as well.
            case 504:
                markAllRead(result);
                if (result.entries.size() > 0) {
                    TmpArticleStore.replaceArticles(context, result.entries, null, true);
                }
                break;
            case 501: {
                LinkedList<String> articles = new LinkedList<String> ();
                for (AtomEntry entry : result.entries) {
                    articles.add(entry.getId());
                }
                // Flags the ids the server returned as favorites in the article table.
                TmpArticleStore.updateFavoritesByUids(context, articles, true);
                break;
            }
            case 502: {
                LinkedList<String> articles = new LinkedList<String> ();
                for (AtomOkResponse succ : result.successes) {
                    articles.add(succ.getId());
                }
                // Only ids the server confirmed in successes lose their favorite flag.
                TmpArticleStore.updateFavoritesByUids(context, articles, false);
                break;
            }
            case 505: {
                LinkedList<String> articles = new LinkedList<String> ();
                for (AtomEntry entry : result.entries) {
                    articles.add(entry.getId());
                }
                // Ids the server rejected are dropped from the local store along with the accepted
                // ones, so neither kind is uploaded again.
                for (PrisError error : result.errors) {
                    articles.add(error.getId());
                }
                FavoriteStore.removeFavoritesByUid(context, userId, articles);
                break;
            }
        }
    }

    /**
     * For a load, success also republishes the local favorites on their own: they are marked,
     * replace the rows under "-2", and are sent through notifySuccess before the base handling
     * runs.
     */
    @Override
    protected void onSuccess(int type, Object result) {
        switch (getTaskType()) {
            case 500:
                AtomResult localFavs = loadLocal(userId, true);
                if (localFavs != null) {
                    markAllRead(localFavs);
                    Context context = RequestManager.getInstance().getContext();
                    TmpArticleStore.deleteBySubId(context, "-2");
                    if (localFavs.entries.size() > 0) {
                        TmpArticleStore.replaceArticles(context, localFavs.entries, null, true);
                    }
                    notifySuccess(0, localFavs);
                }
                break;
        }
        super.onSuccess(type, result);
    }

    @Override
    protected void onFailure(int type, Object result) {
        // When a sync fails with entries still left after the last batch, the task is resubmitted
        // so the next run sends the next batch; otherwise the failure goes to the base handling.
        if (getTaskType() == 505 && this.result.entries.size() > 0) {
            // 同步接口请求失败
            getTaskManager().submit(this);
        } else {
            super.onFailure(type, result);
        }
    }

    String userId;

    /**
     * Path passed to RequestBuilder together with userId for load, upload, remove and delete
     * requests.
     */
    String category;

    /**
     * Folder address, used only by type 504.
     */
    String url;

    HttpRequest request;

    /**
     * Target of an add or delete; when neither this nor source is set, a 502 removes the entries
     * of result instead.
     */
    AtomEntry article;

    ArticleRecord source;

    /**
     * Entries to remove for 502, or for 505 the local favorites still to upload, which
     * buildRecentRequest empties batch by batch.
     */
    AtomResult result;

}
