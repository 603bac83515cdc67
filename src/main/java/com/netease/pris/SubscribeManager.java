/*
 * Funnels the app's network requests through one shared instance. Request methods either call a
 * RequestManager send method with this object as the listener or forward to a sibling method that
 * does, so many names are aliases for one request. Callback registration goes to the inherited
 * PrisCallbackManager, while ProcessListeners live in a list guarded by this object's monitor.
 * That same list is handed to RequestManager by the book and chapter requests. Progress coming
 * back through onStatusChanged is fanned out over a snapshot of it.
 */
package com.netease.pris;

import android.graphics.Bitmap;

import com.netease.framework.task.Task;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.VoteDirection;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.ResourceFile;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.transaction.RequestManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The request façade of the screens: each request method hands on to one RequestManager send
 * method with this manager as the task listener and returns the task id. Results reach the
 * registered PrisCallbacks through PrisCallbackManager on the main thread. Offline progress goes
 * to the registered ProcessListeners.
 */
public class SubscribeManager extends PrisCallbackManager implements ProcessListener {
    /**
     * Set lazily by the synchronized getInstance, so concurrent first calls still produce a single
     * manager.
     */
    static SubscribeManager instance;

    /**
     * Raw list of ProcessListener objects. Add, remove and the snapshot in onStatusChanged all
     * lock on this manager, and the same list object is passed to RequestManager by the book and
     * chapter requests.
     */
    final List processListeners = new LinkedList();

    /**
     * This field and bookstoreDefaultTab are read by their getters right after the category
     * request is sent, without waiting for its result.
     */
    int infoDefaultTab;

    int bookstoreDefaultTab;

    public static synchronized SubscribeManager getInstance() {
        if (instance == null) {
            instance = new SubscribeManager();
        }
        return instance;
    }

    /**
     * Looks the RequestManager singleton up on each call instead of caching it, so every request
     * goes to whichever instance getInstance returns at that moment.
     */
    RequestManager rm() {
        return RequestManager.getInstance();
    }

    // listener registry, under the names the callers use

    public void addListener(PrisCallback callback) {
        // The three add names here (addListener, registerListener, registerCallback) and their
        // three remove counterparts all land on the inherited addCallback and removeCallback, so a
        // callback can be removed through any of the names.
        addCallback(callback);
    }

    public void removeListener(PrisCallback callback) {
        removeCallback(callback);
    }

    public void registerListener(PrisCallback callback) {
        addCallback(callback);
    }

    public void unregisterListener(PrisCallback callback) {
        removeCallback(callback);
    }

    public void registerCallback(PrisCallback callback) {
        addCallback(callback);
    }

    public void unregisterCallback(PrisCallback callback) {
        removeCallback(callback);
    }

    public synchronized void addProcessListener(ProcessListener l) {
        // Null and already-registered listeners are skipped, so each listener gets one call per
        // status change however often it is added.
        if (l != null && !processListeners.contains(l)) processListeners.add(l);
    }

    public synchronized void removeProcessListener(ProcessListener l) {
        // Removing a listener that was never added leaves the list unchanged.
        processListeners.remove(l);
    }

    /** Hands offline and book download progress on to every registered ProcessListener. */
    public int onStatusChanged(int status, Object obj) {
        Object[] ls;
        // Copies the list under the lock and notifies outside it, so a listener may add or remove
        // listeners during its call without disturbing the loop, and slow listeners never hold up
        // registration.
        synchronized (this) {
            ls = processListeners.toArray();
        }
        for (Object l : ls) {
            ((ProcessListener) l).onStatusChanged(status, obj);
        }
        // Listener results are not looked at; this always reports 0.
        return 0;
    }

    public void cancelRequest(int id) {
        rm().cancelRequest(id);
    }

    public int submit(Task task) {
        // Runs a task built by the caller rather than one made by a send method, and returns
        // executeTask's result.
        return rm().executeTask(task);
    }

    /** AboutActivity: asks for the recommended apps (type 5), whose task id it keeps as state. */
    public int getState() {
        return rm().sendVersionRequest(this);
    }

    /** MainActivity: asks for the server's notification feed (type 4), whose messages go to the message centre. */
    public int getNotification() {
        return rm().sendVersionAltRequest(this);
    }

    /** ContainerView: asks for the news category tree (322) and gives the tab to open first. */
    public int getInfoDefaultTab() {
        // The send method's return value is dropped, so the caller gets the stored tab and no task
        // id for this request.
        rm().sendInfoCategoryRequest(this);
        return infoDefaultTab;
    }

    /** ContainerView: asks for the book category tree (323) and gives the tab to open first. */
    public int getBookstoreDefaultTab() {
        rm().sendBooksCategoryRequest(this);
        return bookstoreDefaultTab;
    }

    // account

    public int login(String account, String password, int type) {
        // Unlike most send methods used here, this one takes the listener last, as do a few others
        // such as the range, flags and resource requests.
        return rm().sendStringPairIntRequest(account, password, type, this);
    }

    /** LoginTransaction: a first login of this account drops the subscriptions cached before it. */
    public void clearSubscriptions() {
        SubscribeCache.clearAll();
    }

    /** LoginTransaction: the daily login action is sent once the account is in place. */
    public void onLoggedIn() {
        rm().checkDailyLogin();
    }

    public int fetchUserInfo(String uid) {
        return rm().sendStringFormRequest(this, uid);
    }

    public int requestUserInfo(String uid) {
        // Alias of fetchUserInfo.
        return fetchUserInfo(uid);
    }

    public int saveUserInfo(UserInfo info, Bitmap icon, String password) {
        return rm().sendUserInfoRequest(this, info, icon, password);
    }

    /** The subscription list (type 300): the stored list first, then the server's. */
    public int syncAll() {
        return rm().sendBooleanRequest(true, this);
    }

    // subscriptions

    public int subscribe(AtomEntry entry) {
        // The two subscribe overloads are chosen by the argument's static type, so a bare null
        // literal would not compile because both AtomEntry and Subscribe match. addSubscribe has
        // the same pair, while addBook and requestBookShelf only reach the AtomEntry form.
        return rm().sendSubscribeEntryRequest(this, entry);
    }

    public int subscribe(Subscribe subscribe) {
        return rm().sendSubscribeRequest(this, subscribe);
    }

    public int addSubscribe(AtomEntry entry) {
        return subscribe(entry);
    }

    public int addSubscribe(Subscribe subscribe) {
        return subscribe(subscribe);
    }

    public int addBook(AtomEntry entry) {
        return subscribe(entry);
    }

    public int requestBookShelf(AtomEntry entry) {
        return subscribe(entry);
    }

    public int requestRemoveFromShelf(AtomEntry entry) {
        // The AtomEntry and Subscribe forms of requestRemoveFromShelf call different send methods,
        // so the path taken depends on which object the caller holds.
        return rm().sendUnsubscribeEntryRequest(this, entry);
    }

    public int requestRemoveFromShelf(Subscribe subscribe) {
        return rm().sendSubscribeSecondaryRequest(this, subscribe);
    }

    public int updateSubscribe(Subscribe subscribe) {
        // updateSubscribe, refreshSubscribe and requestPaymentCheck all send the same detail
        // request for the subscription.
        return rm().sendSubscribeDetailRequest(this, subscribe);
    }

    public int refreshSubscribe(Subscribe subscribe) {
        return rm().sendSubscribeDetailRequest(this, subscribe);
    }

    public int requestPaymentCheck(Subscribe subscribe) {
        return rm().sendSubscribeDetailRequest(this, subscribe);
    }

    public int requestServerRecommend() {
        return rm().sendServerRecommendRequest(this);
    }

    /** SubscriptionCallback: the list is in; every listener hears it through the list-loaded hook (313). */
    public void notifyListLoaded() {
        // No request is made here, so there is no task to cancel; the inherited onSuccess is
        // called directly with fixed arguments.
        onSuccess(0, 313, -1, null);
    }

    // lists, categories and pages: the first page of a url (324, kept in SubscribeCache under the
    // url, where the mall's lists read it), the next page under a key (325), the next page of a
    // url (316)

    public int requestCategory(String url) {
        // Nine String aliases below and fetchPage all reach this request. getSubscribeId returns
        // the same value as the rest.
        return rm().sendStringAccountRequest(this, url);
    }

    public int loadCategory(String url) {
        return requestCategory(url);
    }

    public int fetchCategory(String url) {
        return requestCategory(url);
    }

    public int queryCategory(String url) {
        return requestCategory(url);
    }

    public int requestCategoryItems(String url) {
        return requestCategory(url);
    }

    public int requestSubscribes(String url) {
        return requestCategory(url);
    }

    public int requestItems(String url) {
        return requestCategory(url);
    }

    public int requestFeed(String url) {
        return requestCategory(url);
    }

    public int requestRelated(String url) {
        return requestCategory(url);
    }

    public int getSubscribeId(String url) {
        return requestCategory(url);
    }

    public int fetchPage(Object url) {
        // The cast throws ClassCastException for anything that is not a String; null passes
        // through as a null url.
        return requestCategory((String) url);
    }

    public int loadSourceList(String url, FeedType type) {
        // Sends the same kind of url request with the feed type attached, through its own send
        // method.
        return rm().sendStringTypedRequest(this, url, type);
    }

    public int requestMore(String next, String key) {
        // Key-based next page. loadMoreCategory, requestCategoryMore, loadNext, loadMore,
        // fetchNextPage, loadNextPage and the two-String requestNextPage all forward here.
        return rm().sendStringPairRequest(this, next, key);
    }

    public int loadMoreCategory(String next, String key) {
        return requestMore(next, key);
    }

    public int requestCategoryMore(String next, String key) {
        return requestMore(next, key);
    }

    public int loadNext(String next, String key) {
        return requestMore(next, key);
    }

    public int loadMore(String next, String key) {
        return requestMore(next, key);
    }

    public int fetchNextPage(String next, String key) {
        return requestMore(next, key);
    }

    public int loadNextPage(String next, String key) {
        return requestMore(next, key);
    }

    public int requestNextPage(String next, String key) {
        return requestMore(next, key);
    }

    public int requestNextPage(String next) {
        // requestNextPage has three overloads picked by argument types: one String for url paging,
        // two Strings for key paging, and a String with a Subscribe for article paging.
        // requestNextPage(next, null) would not compile because the second parameter could be
        // String or Subscribe.
        return rm().sendStringSecondaryRequest(this, next);
    }

    public int getNextPage(String next) {
        return requestNextPage(next);
    }

    // articles

    public int requestContent(String url, Subscribe subscribe, boolean useCache) {
        // requestArticleContent and refreshArticles forward here unchanged, including the useCache
        // flag.
        return rm().sendStringSubscribeFlagRequest(this, url, subscribe, useCache);
    }

    public int requestArticleContent(String url, Subscribe subscribe, boolean useCache) {
        return requestContent(url, subscribe, useCache);
    }

    public int refreshArticles(String url, Subscribe subscribe, boolean useCache) {
        return requestContent(url, subscribe, useCache);
    }

    public int requestNextPage(String next, Subscribe subscribe) {
        return rm().sendStringSubscribeRequest(this, next, subscribe);
    }

    public int requestArticle(ArticleRecord record, int priority, int group, boolean extras) {
        // Priority, group and extras pass through in the same order; loadArticleTask is an alias.
        return rm().sendDataRequestOptions(this, record, priority, group, extras);
    }

    public int loadArticleTask(ArticleRecord record, int priority, int group, boolean extras) {
        return requestArticle(record, priority, group, extras);
    }

    public int loadFromUrl(String url, String entryId) {
        return rm().sendStringPairEditRequest(this, url, entryId);
    }

    public int requestArticleList() {
        return rm().sendDefaultRequest(this);
    }

    public int requestResources(int loadAll, int end, int start, int limit) {
        // The range arguments go on in the order loadAll, end, start, limit, with end before
        // start, and the listener comes last. Swapping end and start at a call site still
        // compiles.
        return rm().sendRangeRequest(loadAll, end, start, limit, this);
    }

    public int requestPushDetail(String msgId) {
        return rm().sendStringEditRequest(this, msgId);
    }

    public int saveToYoudao(ArticleRecord record, FeedType type) {
        return rm().sendDataTypedSecondaryRequest(record, type, this);
    }

    /** Offline tasks report the status of the articles they stored. */
    public int sync(LinkedList ids, boolean offline, int level, int total) {
        // The ids list and the paging ints pass straight through, and the list object itself goes
        // to RequestManager.
        return rm().sendListPagedRequest(this, ids, offline, level, total);
    }

    // search

    public int searchSource(String source, String text, FeedType type) {
        // searchSubscribes forwards here. searchMoreSubscribes instead forwards to the
        // four-argument search, which adds a keyword.
        return rm().sendStringPairTypedEditRequest(this, source, text, type);
    }

    public int searchSubscribes(String source, String text, FeedType type) {
        return searchSource(source, text, type);
    }

    public int search(String source, String keyword, String text, FeedType type) {
        return rm().sendStringTripleTypedRequest(this, source, keyword, text, type);
    }

    public int searchMoreSubscribes(String source, String keyword, String text, FeedType type) {
        return search(source, keyword, text, type);
    }

    public int requestSuggestions(String url, String query) {
        return rm().sendStringPairFormRequest(this, url, query);
    }

    public int queryPopularWords(String pageUrl, String templateUrl) {
        return rm().sendStringPairTypeRequest(this, pageUrl, templateUrl);
    }

    // comments, votes, sharing

    public int requestComments(String url, String id) {
        // submitComment forwards here with the same two strings; comment text only travels with
        // postComment.
        return rm().sendStringPairSecondaryRequest(this, url, id);
    }

    public int submitComment(String url, String id) {
        return requestComments(url, id);
    }

    public int requestExtra(String url, String id) {
        return rm().sendStringPairAccountRequest(this, url, id);
    }

    public int requestEdit(String url, String id) {
        return rm().sendStringPairDetailRequest(this, url, id);
    }

    public int postComment(String url, String id, String text) {
        return rm().sendStringTripleRequest(this, url, id, text);
    }

    public int postRating(String url, String id, String text, float rating) {
        return rm().sendStringTripleFloatRequest(this, url, id, text, rating);
    }

    public int votePraise(String url, String id, String text, VoteDirection direction) {
        return rm().sendStringTripleOptionRequest(this, url, id, text, direction);
    }

    public int reportArticle(LinkedList ids, String type, String text) {
        return rm().sendLinkedListStringRequest(this, ids, type, text);
    }

    public int retweetById(String url, boolean nurl, boolean ourl) {
        // retweetById (also reached as requestArticleForward), retweetByUrl (also reached as
        // requestUidForward) and requestSourceShare share the url, nurl, ourl shape with the
        // listener last, but each uses a different send method.
        return rm().sendStringFlagsRequest(url, nurl, ourl, this);
    }

    public int requestArticleForward(String url, boolean nurl, boolean ourl) {
        return retweetById(url, nurl, ourl);
    }

    public int retweetByUrl(String url, boolean nurl, boolean ourl) {
        return rm().sendStringFlagsSecondary(url, nurl, ourl, this);
    }

    public int requestUidForward(String url, boolean nurl, boolean ourl) {
        return retweetByUrl(url, nurl, ourl);
    }

    public int requestSourceShare(String url, boolean nurl, boolean ourl) {
        return rm().sendStringFlagsAccountRequest(url, nurl, ourl, this);
    }

    // favorites

    public int addFavorite(ArticleRecord record) {
        // Adding and removing a favorite take the same record but separate send methods.
        return rm().sendDataRequest(this, record);
    }

    public int removeFavorite(ArticleRecord record) {
        return rm().sendDataSecondaryRequest(this, record);
    }

    public int requestFavorites() {
        return rm().sendFavoritesRequest(this);
    }

    public int requestNextFavorites(String next) {
        // Pages the favorites with the next value from an earlier page; the listener comes last.
        return rm().sendStringDirectSecondary(next, this);
    }

    // feedback

    /** Sends a feedback form, uploading the log first when attachLog is set. */
    public int sendFeedback(String title, String content, String email, boolean attachLog) {
        return rm().sendStringTripleFlagRequest(this, title, content, email, attachLog);
    }

    // fonts

    public int requestFontsInfo() {
        return rm().sendBootstrapRequest(this);
    }

    public int downloadFont(ResourceFile file) {
        return rm().sendResourceRequest(file, this);
    }

    // books

    public int requestBookDetail(String url, String bookId) {
        return rm().sendBookDetailRequest(this, url, bookId);
    }

    public int queryBooks(String[] ids) {
        // downloadBooks forwards here, so it sends the same request as queryBooks; syncBooks uses
        // a separate send method.
        return rm().sendStringArrayRequest(this, ids);
    }

    public int downloadBooks(String[] ids) {
        return queryBooks(ids);
    }

    public int syncBooks(String[] ids) {
        return rm().sendStringArraySecondaryRequest(this, ids);
    }

    /** Task 1613, as downloadBook(Subscribe). */
    public int downloadBook(AtomEntry entry) {
        // Passes the shared ProcessListener list itself. requestEntryUpdate uses the same send
        // method, and requestPayInfo and loadLocalToc forward to it.
        return rm().sendListAbSecondaryRequest(this, processListeners, entry);
    }

    public int requestBuy(AtomEntry entry) {
        // requestDownloadCheck and fetchToc forward here.
        return rm().sendListAbRequest(this, processListeners, entry);
    }

    public int requestDownloadCheck(AtomEntry entry) {
        return requestBuy(entry);
    }

    public int fetchToc(AtomEntry entry) {
        return requestBuy(entry);
    }

    /** Task 1613: the book's package (its sample until it is on the shelf), then its catalog. */
    public int downloadBook(Subscribe subscribe) {
        // refreshBook uses this same send method, and requestUpdate forwards to refreshBook.
        // downloadBook(null) would not compile, since both overloads match.
        return rm().sendListSubscribeToTarget(this, processListeners, subscribe);
    }

    public int requestStartReading(Subscribe subscribe) {
        // Same argument shape as downloadBook(Subscribe), but a different send method.
        return rm().sendListSubscribeRequest(this, processListeners, subscribe);
    }

    public int refreshBook(Subscribe subscribe) {
        return rm().sendListSubscribeToTarget(this, processListeners, subscribe);
    }

    public int requestUpdate(Subscribe subscribe) {
        return refreshBook(subscribe);
    }

    public int requestEntryUpdate(AtomEntry entry) {
        return rm().sendListAbSecondaryRequest(this, processListeners, entry);
    }

    public int requestPayInfo(AtomEntry entry) {
        return requestEntryUpdate(entry);
    }

    public int loadLocalToc(AtomEntry entry) {
        return requestEntryUpdate(entry);
    }

    public int downloadChapters(List chapters, String bookId) {
        // The chapter list and book id go on together with the shared listener list.
        return rm().sendListPairRequest(this, processListeners, chapters, bookId);
    }

    public int requestRecharge(String url, String bookId) {
        return rm().sendStringPairIdRequest(this, url, bookId);
    }

    public int requestBatchOrder(String[] ids, String bookId) {
        // This and the next two order requests take the same ids and bookId, but each uses its own
        // send method.
        return rm().sendObjectRequest(this, ids, bookId);
    }

    /** Task 1607: the price of the chosen chapters or of the book. */
    public int requestCreateOrder(String[] ids, String bookId) {
        return rm().sendObjectAccountRequest(this, ids, bookId);
    }

    /** Task 1606: buys the chosen chapters or the book. */
    public int requestBatchPayment(String[] ids, String bookId) {
        return rm().sendObjectSecondaryRequest(this, ids, bookId);
    }
}
