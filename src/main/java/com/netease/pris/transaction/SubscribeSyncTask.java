/*
 * Runs one subscription-sync job whose kind is a numeric task type fixed by the static factories.
 * doWork dispatches on that type to do one of three things: build a single HTTP request, finish at
 * once from local storage, or split the work into child tasks added with addTask. The fields set
 * at construction (article, subscribe, url, subscribes, accountType, episodeId) decide which
 * request is built. Replies come back through onEntry, onResultUpdated, handleResult, onSuccess,
 * onError and onFailure, which write the data into SubscribeDao, BookStore and SubscribeCache
 * before success or failure is reported. Microblog and reader feed types need a stored account
 * token, built as an XML auth element, before any request is made.
 */
package com.netease.pris.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomError;
import com.netease.pris.atom.AtomOkResponse;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.MblogRequest;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.storage.BookStore;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.storage.SubscribeManager;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.note.core.RequestInfo;
import com.netease.xml.XmlElement;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SubscribeSyncTask extends CompositeTransaction {
    /**
     * Number of streamed entries a 311 task buffers before writing them to storage; with 5, the
     * fifth, tenth and later multiples of five trigger drainPendingItems from onEntry.
     */
    private static final int BATCH_THRESHOLD = 5; // 每5个一拨

    /**
     * Largest slice handed to one 311 child task by submitInBatches; 45 subscribes become child
     * lists of 20, 20 and 5.
     */
    private static final int PAGE_SIZE = 20; // 每页20个

    AtomEntry article;

    Subscribe subscribe;

    String url;

    String episodeId;

    /**
     * Entries received by a 311 task and not yet written; appendPending creates it lazily and
     * drainPendingItems empties it after each write.
     */
    LinkedList pendingItems;

    /**
     * Set only by newSyncWithFlag. In publishLocalThenSync, a signed-in user whose local result is
     * not already subscribed gets a 315 download task when this is true, and a user transaction
     * when it is false.
     */
    private boolean useLocalFallback;

    /**
     * Feed type that selects auth building and error handling. Some factories set it, and
     * createFetchRequest and buildUrlRequest overwrite it from the article or subscribe. It can
     * stay null, which is why onResultUpdated checks it before switching on it.
     */
    private FeedType accountType;

    /**
     * Raw list of Subscribe objects for list-based tasks. It is null for newLocalSync, and the
     * list handlers then query the database themselves.
     */
    List subscribes;

    private String userId;

    private String userToken;

    private SubscribeSyncTask(int t, String userId, String userToken) {
        super(t);
        this.userId = userId;
        this.userToken = userToken;
    }

    private SubscribeSyncTask(int t, String userId, String userToken,
            AtomEntry article) {
        super(t);
        this.userId = userId;
        this.userToken = userToken;
        this.article = article;
    }

    private SubscribeSyncTask(int t, String userId, String userToken,
            Subscribe s) {
        super(t);
        this.userId = userId;
        this.userToken = userToken;
        this.subscribe = s;
    }

    public SubscribeSyncTask(int t, String userId, String userToken, String url) {
        super(t);
        this.userId = userId;
        this.userToken = userToken;
        this.url = url;
    }

    private SubscribeSyncTask(int t, String userId, String userToken, List list) {
        super(t);
        this.userId = userId;
        this.userToken = userToken;
        this.subscribes = list;
    }

    /**
     * Builds the subscribe request for task 309. The feed type comes from the article when one is
     * set, otherwise from subscribe, so one of the two must be non-null. For a microblog or reader
     * type with no stored token it does three things: reports -100 with the item id, reports 501,
     * and detaches from the manager. It then returns null, so doWork also calls removeFromManager.
     */
    private HttpRequest createFetchRequest() {
        PrisRequest req = null;
        accountType = FeedType.Normal;
        if (this.article != null) {
            accountType = article.getCustomizationType();
        } else {
            accountType = this.subscribe.getAccountTypeValue();
        }
        XmlElement auth = null;
        if (isMblogType(accountType)) {
            auth = this.buildAuthToken(accountType);
            if (auth == null) {
                this.notifyFailure(-100,
                        this.article != null ? article.getId()
                                : subscribe.getUid());
                this.notifyFailure(501, null);
                this.removeFromManager();
                return req;
            }
        }
        req = article != null ? RequestBuilder.createUpdateRequest(article,
                auth, userId, userToken) : RequestBuilder
                .createSubscribeRequest(subscribe, auth, userId, userToken);
        return req;
    }

    /**
     * Unsubscribe step for task 303. A guest has no server account, so the local row and the cache
     * flag are removed, and a synthetic result with one success and one entry is reported as
     * success. The order request is sent from here, and the method returns null so doWork detaches
     * the task. A signed-in user instead gets the order request returned, and local deletion waits
     * until onResultUpdated sees a success.
     */
    private HttpRequest createUnsubscribeRequest() {

        PrisRequest request = null;
        if (RequestManager.getInstance().isGuest()) {
            Context context = RequestManager.getInstance().getContext();
            if (article != null) {
                SubscribeDao.deleteSubscribe(context, this.userId, new Subscribe(
                        article));
                SubscribeCache.setSubscribed(article.getId(), false);
            } else if (subscribe != null) {
                SubscribeDao.deleteSubscribe(context, this.userId, subscribe);
                SubscribeCache.setSubscribed(subscribe.getUid(), false);
            }

            AtomResult result = new AtomResult();
            AtomOkResponse resp = new AtomOkResponse();
            if (article != null) {
                article.setSubscribeState(SubscribeState.EUnSubscired);
                resp.setId(article.getId());
                result.successes.add(resp);
                result.entries.add(article);
            } else if (subscribe != null) {
                subscribe.setSubscribed(false);
                resp.setId(subscribe.getUid());
                result.successes.add(resp);
                // A Subscribe has no AtomEntry of its own, so one is built from its uid and title
                // and carries the subscribe itself for listeners.
                AtomEntry entry = new AtomEntry();
                entry.setId(subscribe.getUid());
                entry.setTitle(subscribe.getTitle());
                entry.setSubscribe(subscribe);
                result.entries.add(entry);
            }
            notifySuccess(getTaskType(), result);
            sendRequest(RequestBuilder.createOrderRequest(result, null, userId, this.userToken));
        } else {
            // The signed-in request only needs id and title, so the subscribe is reduced to a bare
            // entry without attaching the Subscribe object.
            AtomResult result = new AtomResult();
            AtomEntry entry = null;
            if (article != null) {
                entry = this.article;
            } else if (subscribe != null) {
                entry = new AtomEntry();
                entry.setId(subscribe.getUid());
                entry.setTitle(subscribe.getTitle());
            }
            result.entries.add(entry);
            request = RequestBuilder.createOrderRequest(result, null, userId, this.userToken);
        }
        return request;
    }

    /**
     * Used by types 306, 318 and 319. It stamps the account's other value with the current time,
     * then submits all active subscribes followed by the linked books. When both are empty it
     * returns null, so no request goes out and doWork detaches the task.
     */
    private HttpRequest createLocalListRequest() {
        Context context = RequestManager.getInstance().getContext();
        AccountStore.setOtherValue(context, userId, System.currentTimeMillis());
        List list = new LinkedList();
        List subList = SubscribeDao.queryActiveSubscribes(context, this.userId);
        if (subList != null) {
            list.addAll(subList);
        }
        LinkedList blist = SubscribeDao.queryBookListLinked(context, userId);
        if (blist != null) {
            list.addAll(blist);
        }
        HttpRequest req = null;
        if (list.size() > 0) {
            req = RequestBuilder.createSubmitListRequest(list, this.userId, userToken);
        }
        return req;
    }

    /**
     * Loads the user's stored subscribes through SubscribeManager into a result flagged as feed
     * data. A null load yields an empty result rather than null, so callers can read
     * entries.size() directly.
     */
    private AtomResult loadLocalBundle() {
        LinkedList items = SubscribeManager.loadSubscribes(RequestManager
                .getInstance().getContext(), this.userId, true);
        AtomResult result = items != null ? new AtomResult(items)
                : new AtomResult();
        result.addFlags(AtomResult.FLAG_FEED);
        return result;
    }

    /**
     * Writes the buffered entries: it updates their subscribe states, stores the book entries
     * through saveSyncedItems, then wraps the entries for the caller before clearing the buffer so
     * the next batch counts from zero.
     */
    private List drainPendingItems() {
        SubscribeDao.updateSubscribeStates(RequestManager.getInstance().getContext(), userId, new AtomResult(pendingItems));
        saveSyncedItems(pendingItems);
        List res = SubscribeDao.wrapSubscribes(pendingItems);
        pendingItems.clear();
        return res;
    }

    public static SubscribeSyncTask newSubscribeSync(String userId,
            String userToken) {
        return new SubscribeSyncTask(2, userId, userToken);
    }

    /**
     * accountType is assigned after construction because no constructor takes it; the same pattern
     * holds for the other typed factories.
     */
    public static SubscribeSyncTask newSyncForAccountType(String userId,
            String userToken, FeedType type) {
        SubscribeSyncTask task = new SubscribeSyncTask(305,
                userId, userToken);
        task.accountType = type;
        return task;
    }

    public static SubscribeSyncTask newSubscribeForArticle(String userId,
            String userToken, AtomEntry article) {
        return new SubscribeSyncTask(309, userId, userToken, article);
    }

    public static SubscribeSyncTask newSubscribeForSubscribe(String userId,
            String userToken, Subscribe s) {
        return new SubscribeSyncTask(309, userId, userToken, s);
    }

    public static SubscribeSyncTask newSyncForUrl(String userId,
            String userToken, String url, FeedType accountType) {
        SubscribeSyncTask task = new SubscribeSyncTask(304,
                userId, userToken, url);
        task.accountType = accountType;
        return task;
    }

    /**
     * episodeId becomes the cache key under which onResultUpdated saves the fetched items for type
     * 325.
     */
    public static SubscribeSyncTask newSyncForEpisode(String userId,
            String userToken, String url, String id, FeedType accountType) {
        SubscribeSyncTask task = new SubscribeSyncTask(325,
                userId, userToken, url);
        task.accountType = accountType;
        task.episodeId = id;
        return task;
    }

    /**
     * Type 305 with a list makes loadMblogAndOthers split the list into books and non-books, each
     * handled by its own child task.
     */
    public static SubscribeSyncTask newSyncForList(String userId,
            String userToken, List list) {
        return new SubscribeSyncTask(305,
                userId, userToken, list);
    }

    /**
     * Child task built by submitInBatches. Type 311 sends the list with type-specific auth, and
     * its entries stream through onEntry.
     */
    private static SubscribeSyncTask newSyncForListType(String userId,
            String userToken, List list, FeedType accountType) {
        SubscribeSyncTask task = new SubscribeSyncTask(311,
                userId, userToken, list);
        task.accountType = accountType;
        return task;
    }

    /**
     * Entry point for a full sync (300). It publishes local data first, then picks a follow-up
     * based on guest status and the flag.
     */
    public static SubscribeSyncTask newSyncWithFlag(String userId,
            String userToken, boolean contain) {
        SubscribeSyncTask task = new SubscribeSyncTask(300,
                userId, userToken);
        task.useLocalFallback = contain;
        return task;
    }

    /**
     * Collects the anonymous account's active subscribes followed by its linked books. The list
     * returned is never null but may be empty.
     */
    private List loadLocalSubscribes(String userId) {
        List items = new LinkedList();
        Context context = RequestManager.getInstance().getContext();
        List subscribes = SubscribeDao.queryActiveSubscribes(context,
                RequestBuilder.ANONYMOUS_NAME);
        if (subscribes != null) {
            items.addAll(subscribes);
        }
        LinkedList bookList = SubscribeDao.queryBookListLinked(context,
                RequestBuilder.ANONYMOUS_NAME);
        if (bookList != null) {
            items.addAll(bookList);
        }
        return items;
    }

    /**
     * Handles replies for tasks 300 and 308. For any code other than 602 it only reports success
     * once hasNoTasks holds. For 602 it reconciles the local tables with the server list, as the
     * steps below show.
     */
    private void handleSyncResult(int result, AtomResult rsp) {
        if (result != 602) {
            if (hasNoTasks()) {
                rsp.setSubscribed(true);
                notifySuccess(0, rsp);
            }
        } else {
            Context context = RequestManager.getInstance().getContext();
            Set activeSet = new HashSet();
            Set bookSet = new HashSet();

            // Stored uids go into sets so that each server entry can be matched and struck off in
            // one pass.
            List books = SubscribeDao.queryBookListLinked(context, this.userId);
            if (books != null) {
                Iterator iter = books.iterator();
                while (iter.hasNext()) {
                    Subscribe item = (Subscribe) iter.next();
                    bookSet.add(item.getUid());
                }
            }

            List subs = SubscribeDao.queryActiveSubscribes(context, this.userId);
            if (subs != null) {
                Iterator iter = subs.iterator();
                while (iter.hasNext()) {
                    Subscribe item = (Subscribe) iter.next();
                    activeSet.add(item.getUid());
                }
            }

            LinkedList upSubs = new LinkedList();
            LinkedList upBooks = new LinkedList();

            // A server entry whose id is already stored is removed from its set; otherwise it is
            // queued for saving. Whatever stays in a set afterwards is a local row the server no
            // longer lists. Example: local subscribes {a,b} and server entries {b,c} give upSubs
            // [c] and leave {a} to delete.
            Iterator iter = rsp.entries.iterator();
            while (iter.hasNext()) {
                AtomEntry entry = (AtomEntry) iter.next();
                if (entry.isBookType()) {
                    if (!bookSet.remove(entry.getId())) {
                        upBooks.add(entry);
                    }
                } else {
                    if (!activeSet.remove(entry.getId())) {
                        upSubs.add(entry);
                    }
                }
            }
            SubscribeDao.deleteBookUids(context, this.userId, bookSet);
            SubscribeDao.saveSubscribes(context, this.userId, upSubs);
            SubscribeDao.deleteSubscribeUids(context, this.userId, activeSet);
            SubscribeDao.saveSubscribes(context, this.userId, upBooks);

            // The sort order is rewritten only when the server's update time is newer than the
            // stored marker. The marker advances at the same moment, so an equal or older reply
            // leaves the order unchanged.
            Date updateDate = rsp.getUpdateDate();
            if (updateDate != null) {
                long newMarker = updateDate.getTime();
                if (newMarker > AccountStore.getOtherValue(context, this.userId)) {
                    AccountStore.setOtherValue(context, this.userId, newMarker);
                    SubscribeDao.updateSortOrder(context, this.userId,
                            rsp.entries);
                }
            }
            // A non-empty server list triggers a 305 task that refreshes the stored items. An
            // empty list finishes here with a subscribed result.
            if (rsp.entries.size() > 0) {
                addTask(newLocalSync(this.userId, this.userToken));
            } else {
                rsp.setSubscribed(true);
                this.notifySuccess(0, rsp);
            }
        }
    }

    /**
     * Only book-type entries go to BookStore. Null or empty input returns before any database
     * work.
     */
    private void saveSyncedItems(List items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        List booklist = new LinkedList();
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            AtomEntry item = (AtomEntry) iter.next();
            if (item.isBookType()) {
                booklist.add(item);
            }
        }
        if (booklist.size() > 0) {
            BookStore.insertBooks(RequestManager.getInstance().getContext(),
                    this.userId, booklist);
        }
    }

    /**
     * Each slice is copied into its own LinkedList, since subList is a view on the source list,
     * and then handed to a new 311 child. For 45 items, i takes 0, 20 and 40, and end takes 20, 40
     * and 45.
     */
    private void submitInBatches(List subscribes, FeedType type) {
        // 组织成小组并且发送
        int step = PAGE_SIZE;
        int total = subscribes.size();
        for (int i = 0; i < total; i += step) {
            int end = (i + step) <= total ? i + step : total;
            LinkedList items = new LinkedList();
            items.addAll(subscribes.subList(i, end));
            SubscribeSyncTask task = SubscribeSyncTask.newSyncForListType(
                    this.userId, this.userToken, items, type);
            addTask(task);
        }
    }

    /**
     * Feed types that need an account token from buildAuthToken before a request can be built.
     */
    private static boolean isMblogType(FeedType type) {
        return (type == FeedType.SinaMblog
                || type == FeedType.NetEaseMblog
                || type == FeedType.GoogleReader || type == FeedType.YoudaoReader);
    }

    public static SubscribeSyncTask newServerRecommendSync(String userId,
            String userToken) {
        return new SubscribeSyncTask(3,
                userId, userToken);
    }

    public static SubscribeSyncTask newUnsubscribeForArticle(String userId,
            String userToken, AtomEntry article) {
        return new SubscribeSyncTask(303,
                userId, userToken, article);
    }

    public static SubscribeSyncTask newUnsubscribeForSubscribe(String userId,
            String userToken, Subscribe s) {
        return new SubscribeSyncTask(303,
                userId, userToken, s);
    }

    public static SubscribeSyncTask newLoadForUrl(String userId,
            String userToken, String url, FeedType accountType) {
        SubscribeSyncTask task = new SubscribeSyncTask(316,
                userId, userToken, url);
        task.accountType = accountType;
        return task;
    }

    public static SubscribeSyncTask newLoadForList(String userId,
            String userToken, List list) {
        return new SubscribeSyncTask(320,
                userId, userToken, list);
    }

    /**
     * Builds the auth element from the account stored under the numeric account type that matches
     * the feed type. It returns null when no such account is stored, and for GoogleReader also
     * when the secret is empty; callers treat null as missing credentials. Any type not listed
     * also gets null.
     */
    private XmlElement buildAuthToken(FeedType type) {
        XmlElement auth = null;
        RequestInfo info = null;
        switch (type) {
        case SinaMblog:
            info = WeiboAccountStore.loadAccountByType(RequestManager
                    .getInstance().getContext(), userId, 3);
            if (info != null) {
                auth = new MblogRequest(info);
            }
            break;
        case NetEaseMblog:
            info = WeiboAccountStore.loadAccountByType(RequestManager
                    .getInstance().getContext(), userId, 1);
            if (info != null) {
                auth = new MblogRequest(info);
            }
            break;
        case GoogleReader:
            info = WeiboAccountStore.loadAccountByType(RequestManager
                    .getInstance().getContext(), userId, -2);
            if (info != null && !TextUtils.isEmpty(info.getSecret())) {
                auth = new XmlElement("pris:googlereaderReq");
                XmlElement e = auth.addEmptyChild("auth");
                e.createChild("token", info.getSecret());
            }
            break;
        case YoudaoReader:
            info = WeiboAccountStore.loadAccountByType(RequestManager
                    .getInstance().getContext(), userId, -3);
            if (info != null) {
                auth = new XmlElement("pris:youdaoreaderReq");
                XmlElement e = auth.addEmptyChild("auth");
                e.createChild("token", info.getToken());
                e.createChild("token_secret", info.getSecret());
            }
            break;
        default:
            break;
        }
        return auth;
    }

    /**
     * Full-sync step for type 300. Local subscribes are saved and published first. When there are
     * none, a guest with zero stored rows is finished at once as subscribed.
     */
    private void publishLocalThenSync() {
        AtomResult rsp = loadLocalBundle();
        if (rsp.entries.size() == 0) {
            if (RequestManager.getInstance().isGuest()) {
                if (SubscribeDao.getTotalCount(RequestManager.getInstance()
                        .getContext(), userId) <= 0) {
                    rsp.setSubscribed(true);
                    notifySuccess(0, rsp);
                }
            }
        } else {
            SubscribeDao.updateSubscribeStates(RequestManager.getInstance().getContext(), userId, rsp);
            SubscribeDao.saveSubscribes(RequestManager.getInstance().getContext(), this.userId, rsp.entries);
            notifySuccess(0, rsp);
            SubscribeManager.clearAccount(RequestManager.getInstance()
                    .getContext(), this.userId);
        }

        // The follow-up depends on the outcome above. A subscribed result ends the task, a guest
        // gets a local 305 sync, useLocalFallback adds a 315 download, and otherwise a user
        // transaction is added.
        if (rsp.isSubscribed()) {
            removeFromManager();
        } else if (RequestManager.getInstance().isGuest()) {
            addTask(newLocalSync(this.userId, this.userToken));
        } else if (this.useLocalFallback) {
            addTask(newDownloadSync(this.userId,
                    this.userToken));
        } else {
            addTask(UserTransaction.create(userId, this.userToken));
        }
    }

    public static SubscribeSyncTask newCleanSync(String userId,
            String userToken) {
        return new SubscribeSyncTask(307, userId, userToken);
    }

    public static SubscribeSyncTask newRefreshSync(String userId,
            String userToken) {
        return new SubscribeSyncTask(308,
                userId, userToken);
    }

    public static SubscribeSyncTask newRefreshForArticle(String userId,
            String userToken, AtomEntry article) {
        return new SubscribeSyncTask(305,
                userId, userToken, article);
    }

    public static SubscribeSyncTask newRefreshForSubscribe(String userId,
            String userToken, Subscribe s) {
        List list = new LinkedList();
        list.add(s);
        return new SubscribeSyncTask(305,
                userId, userToken, list);
    }

    public static SubscribeSyncTask newRefreshForUrl(String userId,
            String userToken, String url, FeedType accountType) {
        SubscribeSyncTask task = new SubscribeSyncTask(324,
                userId, userToken, url);
        task.accountType = accountType;
        task.episodeId = url;
        return task;
    }

    public static SubscribeSyncTask newRefreshForList(String userId,
            String userToken, List list) {
        return new SubscribeSyncTask(321,
                userId, userToken, list);
    }

    /**
     * Keeps only NetEase and Sina microblog, QQZone and RSS entries and replaces result.entries
     * with the filtered list. A null or empty list is left as it is.
     */
    private void filterMblogItems(AtomResult result) {
        LinkedList list = result.entries;
        if (list != null && list.size() > 0) {
            LinkedList bmList = new LinkedList();
            Iterator iter = list.iterator();
            AtomEntry item = null;
            FeedType accountType = FeedType.Normal;
            while (iter.hasNext()) {
                item = (AtomEntry) iter.next();
                accountType = item.getCustomizationType();
                if (accountType == FeedType.NetEaseMblog
                        || accountType == FeedType.SinaMblog
                        || accountType == FeedType.QQZone
                        || accountType == FeedType.RSS) {
                    bmList.add(item);
                }
            }
            result.entries = bmList;
        }
    }

    public static SubscribeSyncTask newCleanForUrl(String userId,
            String userToken, String url, FeedType accountType) {
        SubscribeSyncTask task = new SubscribeSyncTask(312,
                userId, userToken, url);
        task.accountType = accountType;
        return task;
    }

    public static SubscribeSyncTask newCleanForSubscribe(String userId,
            String userToken, Subscribe s) {
        return new SubscribeSyncTask(304,
                userId, userToken, s);
    }

    public static SubscribeSyncTask newCleanForArticle(String userId,
            String userToken, AtomEntry article) {
        return new SubscribeSyncTask(304,
                userId, userToken, article);
    }

    public static SubscribeSyncTask newUploadSync(String userId,
            String userToken) {
        return new SubscribeSyncTask(306,
                userId, userToken);
    }

    public static SubscribeSyncTask newOrderSync(String userId,
            String userToken) {
        return new SubscribeSyncTask(319,
                userId, userToken);
    }

    public static SubscribeSyncTask newDownloadSync(String userId,
            String userToken) {
        return new SubscribeSyncTask(315,
                userId, userToken);
    }

    private static SubscribeSyncTask newLocalSync(String userId,
            String userToken) {
        return new SubscribeSyncTask(305,
                userId, userToken, (List) null);
    }

    /**
     * Type 307 finishes at once from locally loaded subscribes. It saves them if there are any and
     * reports them as subscribed even when empty. It clears the stored account data only when
     * something was loaded, then detaches.
     */
    private void finishWithLocal() {
        AtomResult rsp = loadLocalBundle();
        rsp.setSubscribed(true);
        if (rsp.entries.size() > 0) {
            SubscribeDao.saveSubscribes(RequestManager.getInstance().getContext(), this.userId, rsp.entries);
        }
        this.notifySuccess(0, rsp);
        if (rsp.entries.size() > 0) {
            SubscribeManager.clearAccount(RequestManager.getInstance()
                    .getContext(), this.userId);
        }
        this.removeFromManager();
    }

    /**
     * Type 308: a guest with no anonymous rows finishes with an empty subscribed result. A guest
     * with rows gets a local 305 sync, and a signed-in user gets a user transaction.
     */
    private void finishLocal() {
        if (RequestManager.getInstance().isGuest()) {
            if (SubscribeDao
                    .getTotalCount(RequestManager.getInstance()
                            .getContext(), RequestBuilder.ANONYMOUS_NAME) <= 0) {
                AtomResult res = new AtomResult();
                res.setSubscribed(true);
                notifySuccess(0, res);
                removeFromManager();
            } else {
                addTask(newLocalSync(userId, userToken));
            }
        } else {
            addTask(UserTransaction.create(userId, userToken));
        }
    }

    /**
     * Type 315 turns anonymous data into an item request. Items loaded through SubscribeManager
     * are saved first and their account data cleared. If none are loaded, the stored anonymous
     * subscribes are reduced to id and title entries instead. With nothing in either place it
     * reports an empty subscribed result and returns null.
     */
    private HttpRequest loadFromLocal() {
        Context context = RequestManager.getInstance().getContext();
        PrisRequest req = null;
        LinkedList items = SubscribeManager.loadSubscribes(context,
                RequestBuilder.ANONYMOUS_NAME, true);
        if (items == null || items.size() == 0) {
            List subscribes = loadLocalSubscribes(RequestBuilder.ANONYMOUS_NAME);

            if (subscribes == null || subscribes.size() == 0) {
                AtomResult rsp = new AtomResult();
                rsp.setSubscribed(true);
                notifySuccess(0, rsp);
            } else {
                LinkedList pendingItems = new LinkedList();
                Iterator iter = subscribes.iterator();
                while (iter.hasNext()) {
                    Subscribe s = (Subscribe) iter.next();
                    AtomEntry entry = new AtomEntry();
                    entry.setId(s.getUid());
                    entry.setTitle(s.getTitle());
                    pendingItems.add(entry);
                }
                AtomResult result = new AtomResult(pendingItems);
                req = RequestBuilder.createItemRequest(result, null,
                        userId, userToken);
            }

        } else {
            SubscribeDao.saveSubscribes(context, RequestBuilder.ANONYMOUS_NAME,
                    items);
            SubscribeManager.clearAccount(context, RequestBuilder.ANONYMOUS_NAME);
            AtomResult result = new AtomResult(items);
            req = RequestBuilder.createItemRequest(result, null, userId, userToken);
        }
        return req;
    }

    /**
     * Type 305 with no list: Sina or NetEase types query only their custom subscribes, and any
     * other type queries active subscribes plus linked books. A given list is instead split by
     * isBook.
     */
    private void loadMblogAndOthers() {
        List mblogs = null;
        List others = null;
        if (subscribes == null) {
            if (accountType == FeedType.SinaMblog) {
                mblogs = SubscribeDao.queryCustomSubscribes(RequestManager
                        .getInstance().getContext(), this.userId,
                        "sinamblog");
            } else if (accountType == FeedType.NetEaseMblog) {
                mblogs = SubscribeDao.queryCustomSubscribes(RequestManager
                        .getInstance().getContext(), this.userId,
                        "neteasemblog");
            } else {
                mblogs = SubscribeDao.queryActiveSubscribes(RequestManager
                        .getInstance().getContext(), this.userId);
                others = SubscribeDao.queryBookListLinked(RequestManager
                        .getInstance().getContext(), this.userId);
            }
        } else {
            mblogs = new LinkedList();
            others = new LinkedList();
            Iterator iter = subscribes.iterator();
            while (iter.hasNext()) {
                Subscribe s = (Subscribe) iter.next();
                if (s.isBook()) {
                    others.add(s);
                } else {
                    mblogs.add(s);
                }
            }
        }

        // Non-book items go to a 320 child and books to a 321 child. If neither child was added,
        // the task finishes as subscribed and detaches.
        if (mblogs != null && mblogs.size() > 0) {
            addTask(newLoadForList(this.userId, userToken,
                    mblogs));
        }
        if (others != null && others.size() > 0) {
            addTask(newRefreshForList(this.userId, userToken,
                    others));
        }
        if (!hasAddedTasks()) {
            AtomResult result = new AtomResult();
            result.setSubscribed(true);
            this.notifySuccess(0, result);
            this.removeFromManager();
        }
    }

    /**
     * Type 320 falls back to the active-subscribes query when no list was given. It groups
     * subscribes into NetEase, Sina and all others, and batches each non-empty group with its own
     * type, so each 311 batch carries a single auth token.
     */
    private void syncByType() {
        if (subscribes == null) {
            subscribes = SubscribeDao.queryActiveSubscribes(RequestManager.getInstance().getContext(), this.userId);
        }

        if (subscribes == null || subscribes.size() == 0) {
            AtomResult result = new AtomResult();
            result.setSubscribed(true);
            notifySuccess(0, result);
            removeFromManager();
        } else {
            List normal = new LinkedList();
            List neteasemblog = new LinkedList();
            List sinamblog = new LinkedList();

            Iterator iter = subscribes.iterator();
            while (iter.hasNext()) {
                Subscribe subscribe = (Subscribe) iter.next();
                FeedType type = subscribe.getAccountTypeValue();
                if (type == FeedType.NetEaseMblog) {
                    neteasemblog.add(subscribe);
                } else if (type == FeedType.SinaMblog) {
                    sinamblog.add(subscribe);
                } else {
                    normal.add(subscribe);
                }
            }

            if (normal.size() > 0)
                submitInBatches(normal, FeedType.Normal);
            if (neteasemblog.size() > 0)
                submitInBatches(neteasemblog, FeedType.NetEaseMblog);
            if (sinamblog.size() > 0)
                submitInBatches(sinamblog, FeedType.SinaMblog);
        }
    }

    /**
     * Type 321 works like syncByType but for books: with no list it queries linked books, and all
     * of them are batched as Normal, which needs no token.
     */
    private void syncNormal() {
        if (subscribes == null) {
            subscribes = SubscribeDao.queryBookListLinked(RequestManager
                    .getInstance().getContext(), userId);
        }
        if (subscribes == null || subscribes.size() == 0) {
            AtomResult result = new AtomResult();
            result.setSubscribed(true);
            notifySuccess(0, result);
            removeFromManager();
        } else {
            submitInBatches(subscribes, FeedType.Normal);
        }
    }

    /**
     * Type 311: when the token is missing it reports 10501 with the type name and returns null,
     * which makes doWork detach the task.
     */
    private HttpRequest buildListRequest() {
        XmlElement auth = null;
        PrisRequest request = null;
        if (isMblogType(accountType)) {
            auth = buildAuthToken(accountType);
            if (auth == null) {
                notifyFailure(10501, accountType.name());
                return request;
            }
        }
        request = RequestBuilder.createListWithXmlRequest(subscribes, auth, userId, userToken);
        return request;
    }

    /**
     * Used by 304, 312, 316, 324 and 325. A subscribe's own account type overrides the one set by
     * the factory before the auth check.
     */
    private HttpRequest buildUrlRequest() {
        HttpRequest request = null;
        if (subscribe != null) {
            accountType = subscribe.getAccountTypeValue();
        }
        XmlElement auth = null;
        if (isMblogType(accountType)) {
            auth = this.buildAuthToken(accountType);
            if (auth == null) {
                this.notifyFailure(10501, accountType
                        .name());
                return request;
            }
        }
        // Only one source is used, checked in the order url, article, subscribe. URL requests are
        // saved to the cache and are retried.
        if (url != null) {
            request = RequestBuilder.createElementRequest(url, auth, userId, userToken);
            request.setSuffix(userId);
            request.setSaveToCache(true);
            request.setRetryable(true);
        } else if (article != null) {
            AtomResult result = new AtomResult();
            result.entries.add(this.article);
            request = RequestBuilder.createFetchRequest(result, auth,
                    this.userId, userToken);
        } else if (subscribe != null) {
            AtomResult result = new AtomResult();
            AtomEntry entry = new AtomEntry();
            entry.setId(subscribe.getUid());
            entry.setTitle(subscribe.getTitle());
            result.entries.add(entry);
            request = RequestBuilder.createFetchRequest(result, auth,
                    this.userId, userToken);
        }
        return request;
    }

    @Override
    public void doWork() {
        // Until the service URLs are synced, the task is handed back to RequestManager to be
        // executed again later.
        if (!PrisConfig.isServiceUrlSynced()) {
            // 延后执行
            RequestManager.getInstance().executeRequest(this);
        } else {
            HttpRequest req = null;
            // Types that return early manage their own completion or child tasks. The rest build
            // one request, which is sent if non-null. A null request (no data, a missing token, or
            // a guest unsubscribe) detaches the task, as does any unknown type.
            switch (getTaskType()) {
            case 2:
                req = RequestBuilder
                        .createProtocolRequest(userId, userToken);
                req.setSaveToCache(true);
                req.setRetryable(true);
                break;
            case 3:
                req = RequestBuilder.createMidRequest(userId, userToken);
                break;
            case 300:
                publishLocalThenSync();
                return;
            case 303:
                req = createUnsubscribeRequest();
                break;
            case 304:
            case 312:
            case 316:
            case 324:
            case 325:
                req = buildUrlRequest();
                break;
            case 305:
                loadMblogAndOthers();
                return;
            case 306:
            case 318:
            case 319:
                req = createLocalListRequest();
                break;
            case 307:
                finishWithLocal();
                return;
            case 308:
                finishLocal();
                return;
            case 309:
                req = createFetchRequest();
                break;
            case 311:
                req = buildListRequest();
                break;
            case 315:
                req = loadFromLocal();
                break;
            case 320:
                syncByType();
                return;
            case 321:
                syncNormal();
                return;
            default:
                break;
            }
            if (req != null) {
                sendRequest(req);
            } else {
                removeFromManager();
            }
        }
    }

    @Override
    public void handleResult(int what, int arg1, int arg2, Object obj) {
        // A 300 task seeing arg1 315 adds a user transaction next. handleError does the same, so
        // the sync moves on whether that reply succeeded or failed.
        if (getTaskType() == 300 && arg1 == 315) {
            addTask(UserTransaction.create(userId, this.userToken));
        } else if (obj != null && obj instanceof AtomResult) {
            AtomResult result = (AtomResult) obj;
            switch (getTaskType()) {
            case 300:
            case 308:
                handleSyncResult(arg1, result);
                break;
            default:
                // Other task types mark the result as subscribed and report success only while
                // hasNoTasks holds.
                if (hasNoTasks()) {
                    result.setSubscribed(true);
                    notifySuccess(0, obj);
                }
                break;
            }
        } else if (hasNoTasks()) {
            notifySuccess(0, obj);
        }
    }

    @Override
    public void onEntry(AtomEntry entry) {
        // Only 311 batches buffer streamed entries. Each time the buffer reaches BATCH_THRESHOLD
        // it is written, so long replies are stored in groups of five rather than only at the end.
        switch (super.getTaskType()) {
        case 311:
            if (appendPending(entry)) {
                List items = drainPendingItems();
                SubscribeDao.updateSubscribes(RequestManager.getInstance().getContext(), userId,
                        items);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns true once the buffer holds BATCH_THRESHOLD or more entries; after a drain the count
     * starts again from zero.
     */
    private boolean appendPending(AtomEntry entry) {
        if (pendingItems == null) {
            pendingItems = new LinkedList();
        }
        pendingItems.add(entry);
        return pendingItems.size() >= BATCH_THRESHOLD;
    }

    @Override
    public void onError(AtomError error) {
        super.onError(error);
        // After the base handling, single-item fetches (304, 324) invalidate the stored reader
        // account. For YoudaoReader this happens on reasons 1, 2 or 12 (account -3), and for
        // GoogleReader on 502 (account -2).
        if (getTaskType() == 304
                || getTaskType() == 324) {
            if (this.accountType == FeedType.YoudaoReader) {
                switch (error.getReason()) {
                case 1:
                case 2:
                case 12:
                    WeiboAccountStore.invalidateAccount(-3);
                    break;
                default:
                    break;
                }
            } else if (this.accountType == FeedType.GoogleReader) {
                if (error.getReason() == 502) {
                    WeiboAccountStore.invalidateAccount(-2);
                }
            }
        }
    }

    @Override
    public void onResultUpdated(AtomResult result) {
        Context ctx = RequestManager.getInstance().getContext();
        // Writes the reply to local storage by task type before the shared error handling below.
        switch (getTaskType()) {
        case 3:
        case 309:
            result.setSubscribed(true);
            // For guests the anonymous subscribe count grows by the number of entries received; 3
            // stored plus 2 new gives 5.
            if (result.entries.size() > 0) {
                if (RequestManager.getInstance().isGuest()) {
                    PrisConfig
                            .setAnonymousSubscribeCount(PrisConfig
                                    .getAnonymousSubscribeCount()
                                    + result.entries.size());
                }

                saveSyncedItems(result.entries);
                SubscribeDao.saveSubscribes(ctx, this.userId, result.entries);
                // the added entries are marked by the rows just saved
                SubscribeDao.updateSubscribeStates(ctx, userId, result);
                // Only a single-entry reply marks the cache as subscribed and attaches the cached
                // urls for that uid as tags. Any larger reply gets empty tags.
                if (result.entries.size() == 1) {
                    String uid = result.entries.getFirst()
                            .getId();
                    SubscribeCache.setSubscribed(uid, true);
                    result.setTags(SubscribeCache.getUrlsForUid(uid));
                } else {
                    result.setTags(new LinkedList());
                }
            }
            break;
        case 303:
            result.setSubscribed(true);
            // Local rows are deleted only when the server reported at least one success, so an
            // unsubscribe that failed keeps the item stored.
            if (result.successes.size() > 0) {
                // 取消订阅成功
                if (this.article != null) {
                    SubscribeDao.deleteSubscribe(ctx, userId, new Subscribe(
                            this.article));
                    SubscribeCache.setSubscribed(article.getId(), false);
                } else if (this.subscribe != null) {
                    SubscribeDao.deleteSubscribe(ctx, userId, subscribe);
                    SubscribeCache.setSubscribed(subscribe.getUid(), false);
                }
            }
            break;
        case 324:
            // Type 324 first clears the cached items for the url, then falls through into the 304
            // handling.
            SubscribeCache.deleteByUrlHash(url);
        case 304:
        case 316:
        case 325:
            LinkedList items = result.entries;
            // The loop runs over an array copy so that excluded entries can be removed from the
            // live list without disturbing the iteration.
            AtomEntry[] entries = new AtomEntry[items.size()];
            items.toArray(entries);
            int total = entries.length;
            for (int i = 0; i < total; i++) {
                AtomEntry item = entries[i];
                if (item.isExcluded() && item.isExcluded()) {
                    items.remove(item);
                }
            }
            SubscribeDao.updateSubscribeStates(ctx, this.userId, result);
            switch (getTaskType()) {
            case 324:
            case 325:
                // 324 and 325 cache the remaining entries under episodeId. For 324,
                // newRefreshForUrl sets episodeId to the url itself.
                SubscribeCache.saveItems(this.episodeId,
                        result.entries, true);
                break;
            default:
                break;
            }

            break;
        case 311:
            // Writes whatever stayed below BATCH_THRESHOLD when the batch finished. A 12-entry
            // stream drains at 5 and 10 in onEntry and drains the last 2 here.
            if (this.pendingItems != null && pendingItems.size() > 0) {
                List items2 = drainPendingItems();
                SubscribeDao.updateSubscribes(ctx, this.userId,
                        items2);
            }

            break;
        case 312:
            // Clears the url's cache, keeps only microblog, QQZone and RSS entries, and saves them
            // as the new cached list for that url.
            SubscribeCache.deleteByUrlHash(url);
            this.filterMblogItems(result);
            SubscribeCache.saveItemsDefault(url, result.entries);
            break;
        default:
            break;
        }

        // An empty reply with errors is inspected. Reason 501 or 502 on the first error
        // invalidates the stored Sina, NetEase or GoogleReader account, using the same numeric
        // account types as buildAuthToken. An empty reply with no errors returns early.
        if (result.entries.size() == 0) {
            if (result.errors == null || result.errors.size() <= 0) {
                return;
            }
            PrisError error = result.errors.getFirst();
            int errCode = error.getReason();
            if (accountType != null && (errCode == 501
                    || errCode == 502)) {
                switch (accountType) {
                case SinaMblog:
                    WeiboAccountStore.invalidateAccount(3);
                    break;
                case NetEaseMblog:
                    WeiboAccountStore.invalidateAccount(1);
                    break;
                case GoogleReader:
                    WeiboAccountStore.invalidateAccount(-2);
                    break;
                default:
                    break;
                }
            }
        }
        // For these types the items named in the errors are removed from local storage.
        switch (getTaskType()) {
        case 303:
        case 310:
        case 311:
            SubscribeDao.deleteSubscribesByItems(ctx, userId, result.errors);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onSuccess(int what, Object obj) {
        // For 303 and 309 tasks tied to one item, notifyFailure sends -101 or -100 with the item
        // id before the base success handling. createFetchRequest sends -100 the same way when the
        // token is missing.
        String cur = null;
        if (this.article != null) {
            cur = article.getId();
        } else if (this.subscribe != null) {
            cur = subscribe.getUid();
        }
        if (cur != null) {
            switch (getTaskType()) {
            case 303:
                this.notifyFailure(-101, cur);
                break;
            case 309:
                this.notifyFailure(-100, cur);
                break;
            default:
                break;
            }
        }
        super.onSuccess(what, obj);
    }

    @Override
    public void handleError(int what, int arg1, int arg2, Object obj) {
        // Mirrors handleResult: a 315 reply to a 300 task still continues with a user transaction.
        // Other errors are reported only while hasNoTasks holds.
        if (getTaskType() == 300
                && arg1 == 315) {
            addTask(UserTransaction.create(userId, this.userToken));
        } else if (hasNoTasks()) {
            notifyFailure(what, obj);
        }
    }

    @Override
    protected void onFailure(int what, Object obj) {
        // A failed 303 reply with no entries gets the article, or an entry built from the
        // subscribe, added before the base class reports it, so the failure carries the item.
        switch (getTaskType()) {
        case 303:
            if (obj != null && obj instanceof AtomResult) {
                AtomResult result = (AtomResult) obj;
                if (result.entries.size() == 0) {
                    AtomEntry entry = article;
                    if (entry == null && subscribe != null) {
                        entry = new AtomEntry();
                        entry.setId(subscribe.getUid());
                        entry.setSubscribe(subscribe);
                    }
                    if (entry != null) {
                        result.entries.add(entry);
                    }
                }
            }
            break;
        default:
            break;
        }
        super.onFailure(what, obj);
    }
}
