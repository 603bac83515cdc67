/*
 * Acts as the process-wide gateway that turns caller requests into tasks and queues them,
 * attaching the current user's credentials. One lazily created instance owns a TaskManager queue,
 * wired at construction to an HttpDataChannel over an HttpEngine. Image and paged-load tasks skip
 * that queue and go to the ImageLoader task scheduler. The instance also holds the account, token,
 * user id and an MD5 of the account, so most send methods stamp each request with
 * getUserAccountOrDefault and getUserTokenOrDefault, which fall back to the anonymous constants.
 * Queued work passes through executeTask, which first submits a StatControlTransaction while the
 * service URL is not yet synced; methods return the task id, or -1 when they decline a request.
 */
package com.netease.pris.transaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.activity.settings.SettingsKeys;
import com.netease.activity.util.ShareTextFormatter;
import com.netease.framework.http.HttpDataChannel;
import com.netease.framework.http.HttpEngine;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.Task;
import com.netease.framework.task.TaskListener;
import com.netease.framework.task.TaskManager;
import com.netease.imageloader.ImageLoader;
import com.netease.news.NewsListTransaction;
import com.netease.pris.PrisCallbackManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.VoteDirection;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.ResourceFile;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.sync.BookTransaction;
import com.netease.pris.util.Codec;
import com.netease.stat2.Action;
import com.netease.stat2.ActionStat;
import com.netease.transport.HttpConnection;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class RequestManager {
    public static final int CACHE_DAYS = 30;

    private static final boolean DEBUG = false;

    /**
     * The single shared instance. getInstance creates it on first use and releaseInstance sets it
     * back to null, so the next getInstance builds a fresh manager with a new queue and engine.
     */
    static RequestManager instance;
    /**
     * Static, so it outlives any one instance, including across releaseInstance. It is only stored
     * and returned here, for callers that use setListener and getListener.
     */
    static SettingsKeys listener;
    /**
     * Queue behind executeTask, setRequestWindow, cancelRequest and setCacheMode. Tasks sent to
     * the ImageLoader scheduler never reach it, so its cancel calls do not affect them.
     */
    TaskManager requestQueue;

    /**
     * Engine shared by the queue's HttpDataChannel and by performLoginWithAccount, which hands
     * stat reports to it directly. clearSession shuts its client down on every credential change
     * and on logout.
     */
    HttpEngine cache;
    String userAccount;
    String userToken;
    String userId;

    /**
     * MD5 of userAccount, refreshed whenever an account is stored. resetUserInfo and logout set it
     * to the hash of the anonymous name, and getEncodedAccount computes that hash lazily when no
     * account and no hash exist yet.
     */
    String encodedAccount;
    /**
     * Becomes true the first time executeTask finds PrisConfig reporting the service URL as
     * synced. From then on that check is skipped for the life of this instance.
     */
    boolean checked = false;
    /**
     * Wall-clock millis of the last ELogin report sent by performLoginWithAccount. It stays 0
     * until the first one, and checkDailyLogin reads that 0 as "never logged in".
     */
    long loginTime;
    boolean paused;
    boolean running;

    public static int queryStatus(int group) {
        return TaskManager.reserveSerials(group);
    }

    public static void setListener(SettingsKeys listener) {
        RequestManager.listener = listener;
    }

    public static SettingsKeys getListener() {
        return listener;
    }

    /**
     * Maps an int id to a name through WeiboAccount.toName and turns a null result into "". That
     * way sendStringTripleIntRequest always passes a non-null string, and an unknown id yields "".
     */
    private static String getResourceString(int id) {
        String nameString = WeiboAccount.toName(id);
        return nameString == null ? "" : nameString;
    }

    public static int getPendingCount() {
        return TaskManager.nextSerial();
    }

    /**
     * Synchronized so two threads calling getInstance at the same time cannot build two managers,
     * each with its own queue and engine.
     */
    public static synchronized RequestManager getInstance() {
        if (null == instance) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Shuts down the engine's client and drops HttpConnection cookies, so no cookie from the
     * earlier session rides along on later requests. The null check covers calls that run before
     * cache is assigned.
     */
    private void clearSession() {
        if (null != cache) {
            cache.shutdownClient();
        }
        HttpConnection.clearCookies();
    }

    /**
     * The wiring order matters: the queue and engine exist first, then the channel binds them, and
     * it becomes the queue's listener before any task is submitted. setCredentials clears userId,
     * so the user id from PrisConfig must be set after it, as done here.
     */
    private RequestManager() {
        requestQueue = new TaskManager();
        cache = new HttpEngine(3);
        HttpDataChannel bus = new HttpDataChannel(requestQueue, cache);
        requestQueue.setListener(bus);
        paused = false;
        running = true;
        setCredentials(PrisConfig.getUserName(), PrisConfig.getUserPassword());
        setUserId(PrisConfig.getUserNickName());
    }

    /**
     * Sent to the ImageLoader task scheduler, not to requestQueue. No StatControlTransaction check
     * happens, and cancelRequest cannot cancel it. The four ints go to
     * SubscribeLoadTask.ofLoadAllPaged in their declared order.
     */
    public int sendRangeRequest(int loadAllCode, int loadEndIndex, int loadStartIndex, int limit,
            TaskListener listener) {
        PendingTask task = SubscribeLoadTask.ofLoadAllPaged(loadAllCode, loadEndIndex,
                loadStartIndex, limit);
        task.setListener(listener);
        ImageLoader.getInstance().getTaskScheduler().submit(task);
        return task.getId();
    }

    /**
     * Unpaged form of sendRangeRequest, also sent to the ImageLoader scheduler. The second
     * argument reaches SubscribeLoadTask.ofLoadAll as given.
     */
    public int sendPagedRequest(int loadAllCode, int parent, TaskListener listener) {
        PendingTask task = SubscribeLoadTask.ofLoadAll(loadAllCode, parent);
        task.setListener(listener);
        ImageLoader.getInstance().getTaskScheduler().submit(task);
        return task.getId();
    }

    /**
     * Wraps the given task in a StatControlTransaction through createWithParent and queues the
     * wrapper. No listener is set here, so the caller must attach one to the request beforehand if
     * it wants callbacks.
     */
    public int executeRequest(PendingTask request) {
        return executeTask(StatControlTransaction.createWithParent(request));
    }

    /**
     * Common path for nearly every send method: it sets the listener, then queues through
     * executeTask, so the sync check and queue binding apply. The listener may be null, as
     * sendStringCommand passes, which leaves the task without a callback.
     */
    protected int executeWithListener(PendingTask request, TaskListener listener) {
        request.setListener(listener);
        return executeTask(request);
    }

    public int sendDefaultRequest(TaskListener listener) {
        return executeWithListener(NewsListTransaction.createTopicSet(), listener);
    }

    /**
     * Like most send methods below, it builds one task from a factory, with the current account
     * and token or their anonymous defaults, and returns the id that executeTask reports.
     */
    public int sendAtomRequest(TaskListener listener, FeedType atom) {
        return executeWithListener(SubscribeSyncTask.newSyncForAccountType(getUserAccountOrDefault(),
                getUserTokenOrDefault(), atom), listener);
    }

    public int sendSubscribeEntryRequest(TaskListener listener, AtomEntry item) {
        return executeWithListener(SubscribeSyncTask.newSubscribeForArticle(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    /**
     * Fixes allow to true, so it is the same call as sendArticleRequestOptions(listener, source,
     * group, total, true).
     */
    public int sendArticleRequestPaged(TaskListener listener, AtomEntry source, int group, int total) {
        return sendArticleRequestOptions(listener, source, group, total, true);
    }

    /**
     * The parameter names are swapped against their use: group becomes the task priority and total
     * becomes its group. For example, group 5 and total 2 queue a task with priority 5 in group 2,
     * so cancelRequest(2) is the call that reaches it.
     */
    public int sendArticleRequestOptions(TaskListener listener, AtomEntry source, int group, int total,
            boolean allow) {
        ArticleLoadTask request = null;
        request = ArticleLoadTask.createArticleWithFlags(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, allow, false);
        request.setPriority(group);
        request.setGroup(total);
        return executeWithListener(request, listener);
    }

    public int sendSubscribeRequest(TaskListener listener, Subscribe item) {
        return executeWithListener(SubscribeSyncTask.newSubscribeForSubscribe(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendDataRequest(TaskListener listener, ArticleRecord item) {
        return executeWithListener(FavoriteTransaction.createAddSource(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    /**
     * Book-record form of sendArticleRequestPaged, with allow fixed to true.
     */
    public int sendDataRequestPaged(TaskListener listener, ArticleRecord source, int group,
            int total) {
        return sendDataRequestOptions(listener, source, group, total, true);
    }

    public int sendDataRequestOptions(TaskListener listener, ArticleRecord source, int group,
            int total, boolean allow) {
        ArticleLoadTask request = null;
        // Same argument mapping as sendArticleRequestOptions: group becomes the priority and total
        // becomes the group.
        request = ArticleLoadTask.createBookWithFlags(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, allow, false);
        request.setPriority(group);
        request.setGroup(total);
        return executeWithListener(request, listener);
    }

    public int sendDataRequestWithStrings(TaskListener listener, ArticleRecord book,
            String position, String parent) {
        return executeWithListener(
                SetStatusTransaction.create(getUserAccountOrDefault(), getUserTokenOrDefault(), book,
                        position, parent), listener);
    }

    /**
     * Unlike most factories here, ModifyUserInfoTransaction.create takes account and token as its
     * last two arguments, after the user info, bitmap and string.
     */
    public int sendUserInfoRequest(TaskListener listener, UserInfo iconFile, Bitmap userInfo,
            String newUserInfo) {
        return executeWithListener(ModifyUserInfoTransaction.create(iconFile, userInfo,
                newUserInfo, getUserAccountOrDefault(), getUserTokenOrDefault()), listener);
    }

    public int sendProtocolRequest(TaskListener listener, AtomResult result) {
        return executeWithListener(SubscribeSyncTask.newSyncForList(getUserAccountOrDefault(),
                getUserTokenOrDefault(), (List) null), listener);
    }

    public int sendObjectRequest(TaskListener listener, Object item, String number) {
        return executeWithListener(BookTransaction.newPurchaseCheckTask(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item, number), listener);
    }

    /**
     * Uses FeedType.Normal as the default type for sendStringTypedRequest. The Secondary, Account
     * and Detail string variants below follow the same pattern.
     */
    public int sendStringRequest(TaskListener listener, String data) {
        return sendStringTypedRequest(listener, data, FeedType.Normal);
    }

    public int sendStringTypedRequest(TaskListener listener, String item, FeedType atom) {
        return executeWithListener(SubscribeSyncTask.newSyncForUrl(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item, atom), listener);
    }

    /**
     * Uses the same fixed priority of 258 as the linked-article and subscribe fetch methods that
     * follow, so these requests all share one priority level.
     */
    public int sendStringAbRequest(TaskListener listener, String source, FeedType title,
            AtomEntry item) {
        PendingTask request = null;
        request = ArticleLoadTask.createSourced(getUserAccountOrDefault(), getUserTokenOrDefault(),
                source, title);
        request.setPriority(258);
        return executeWithListener(request, listener);
    }

    public int sendStringAbFlagRequest(TaskListener listener, String url, FeedType atom,
            AtomEntry item, boolean allow) {
        PendingTask request = null;
        request = ArticleLoadTask.createLinked(getUserAccountOrDefault(), getUserTokenOrDefault(), url,
                atom, item, allow, false);
        request.setPriority(258);
        return executeWithListener(request, listener);
    }

    /**
     * Returns -1 and submits nothing when item.isExtra() is true. A null item throws before any
     * task exists.
     */
    public int sendStringAbDirect(TaskListener listener, String url, AtomEntry item) {
        int requestId = -1;
        if (!item.isExtra()) {
            PendingTask request = null;
            request = ImageTask.fromArticle(url, item);
            // Priority 0 here, against 258 for the queued article fetches. This task goes to the
            // ImageLoader scheduler, so the two values are never compared in one queue.
            request.setPriority(0);
            request.setListener(listener);
            ImageLoader.getInstance().getTaskScheduler().submit(request);
            requestId = request.getId();
        }
        return requestId;
    }

    public int sendStringSubscribeRequest(TaskListener listener, String source, Subscribe item) {
        PendingTask request = null;
        request = SubscribeFetchTask.create(getUserAccountOrDefault(), getUserTokenOrDefault(),
                source, item, false);
        request.setPriority(258);
        return executeWithListener(request, listener);
    }

    public int sendStringSubscribeFlagRequest(TaskListener listener, String logo, Subscribe file,
            boolean allow) {
        PendingTask request = null;
        request = SubscribeFetchTask.create(getUserAccountOrDefault(),
                getUserTokenOrDefault(), logo, file, allow, false);
        request.setPriority(258);
        return executeWithListener(request, listener);
    }

    public int sendStringPairRequest(TaskListener listener, String source, String title) {
        return sendStringPairTypedRequest(listener, source, title, FeedType.Normal);
    }

    /**
     * The int source goes straight into createSearch. sendStringPairTypedEditRequest calls the
     * same factory with a fixed 1 in that slot.
     */
    public int sendStringPairPagedRequest(TaskListener listener, String type, String total,
            int source, FeedType title) {
        return executeWithListener(SearchTransaction.createSearch(getUserAccountOrDefault(),
                getUserTokenOrDefault(), type, total, source, title), listener);
    }

    public int sendStringPairTypedRequest(TaskListener listener, String book, String type,
            FeedType title) {
        return executeWithListener(SubscribeSyncTask.newSyncForEpisode(getUserAccountOrDefault(),
                getUserTokenOrDefault(), book, type, title), listener);
    }

    public int sendStringPairExtraRequest(TaskListener listener, String source, String title,
            FeedType type, String proxy, String url) {
        return executeWithListener(CommentTransaction.commentOnWithExtras(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title, type, proxy, url), listener);
    }

    public int sendStringPairExtraFlagsRequest(TaskListener listener, String data, String number,
            FeedType atom, String connection, boolean file, boolean sampling) {
        return executeWithListener(CommentTransaction.commentWithFlags(getUserAccountOrDefault(),
                getUserTokenOrDefault(), data, number, atom, connection, file, sampling), listener);
    }

    public int sendStringTripleRequest(TaskListener listener, String book, String chapter,
            String position) {
        return executeWithListener(CommentTransaction.commentWithTag(getUserAccountOrDefault(),
                getUserTokenOrDefault(), book, chapter, position), listener);
    }

    public int sendStringTripleFloatRequest(TaskListener listener, String source, String title,
            String atom, float type) {
        return executeWithListener(UpdownTransaction.createWithScale(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title, atom, type), listener);
    }

    /**
     * The int type is not sent as a number. getResourceString turns it into a name first, so
     * createWithExtra receives a string, and "" for an id that WeiboAccount.toName does not know.
     */
    public int sendStringTripleIntRequest(TaskListener listener, String number, String connection,
            String source, int type) {
        return executeWithListener(UpdownTransaction.createWithExtra(getUserAccountOrDefault(),
                getUserTokenOrDefault(), number, connection, source, getResourceString(type)), listener);
    }

    public int sendStringTripleIntTypedRequest(TaskListener listener, String connection,
            String source, String proxy, int url, FeedType atom) {
        return executeWithListener(SearchTransaction.createSearchWithWord(getUserAccountOrDefault(),
                getUserTokenOrDefault(), connection, source, proxy, url, atom), listener);
    }

    /**
     * Same as sendStringTripleIntTypedRequest, with the int argument fixed at 1.
     */
    public int sendStringTripleTypedRequest(TaskListener listener, String connection,
            String source, String proxy, FeedType atom) {
        return executeWithListener(SearchTransaction.createSearchWithWord(getUserAccountOrDefault(),
                getUserTokenOrDefault(), connection, source, proxy, 1, atom), listener);
    }

    public int sendStringTripleOptionRequest(TaskListener listener, String position, String parent,
            String destination, VoteDirection item) {
        return executeWithListener(UpdownTransaction.createWithSource(getUserAccountOrDefault(),
                getUserTokenOrDefault(), position, parent, destination, item), listener);
    }

    /**
     * FacebookTransaction is built from the caller's values alone, without the stored account or
     * token.
     */
    public int sendStringTripleFlagRequest(TaskListener listener, String position, String parent,
            String destination, boolean atom) {
        return executeWithListener(new FacebookTransaction(position, parent, destination, atom),
                listener);
    }

    public int sendLinkedListRequest(TaskListener listener, LinkedList sources) {
        return executeWithListener(SubscribeSyncTask.newCleanSync(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendLinkedListStringRequest(TaskListener listener, LinkedList articles, String tag,
            String title) {
        return executeWithListener(
                SetStatusTransaction.create(getUserAccountOrDefault(), getUserTokenOrDefault(),
                        articles, tag, title), listener);
    }

    /**
     * Builds the upload transaction from the id list alone, without the stored account or token.
     */
    public int sendListRequest(TaskListener listener, List ids) {
        return executeWithListener(ListFetchTransaction.newUploadTransaction(ids), listener);
    }

    public int sendListAbRequest(TaskListener listener, List ids, AtomEntry source) {
        return executeWithListener(BookTransaction.newCatalogSyncTask(ids,
                getUserAccountOrDefault(), getUserTokenOrDefault(), source), listener);
    }

    public int sendListSubscribeRequest(TaskListener listener, List parent, Subscribe item) {
        return executeWithListener(BookTransaction.newSubscribeSyncTask(parent,
                getUserAccountOrDefault(), getUserTokenOrDefault(), item), listener);
    }

    public int sendListPairRequest(TaskListener listener, List sources, List url, String item) {
        return executeWithListener(BookTransaction.newBatchDownloadTask(sources,
                getUserAccountOrDefault(), getUserTokenOrDefault(), url, item), listener);
    }

    /**
     * Declines a null or empty list with -1 before any task is built or queued.
     */
    public int sendListPagedRequest(TaskListener listener, List ids, boolean file, int chapter,
            int position) {
        if (null == ids || ids.size() == 0) {
            return -1;
        }
        // The stat object starts from null and carries only the account or its anonymous default.
        ActionStat stat = new ActionStat(null);
        stat.setAccount(getUserAccountOrDefault());
        // The boolean is sent as 1 for true and 0 for false. Chapter and position pass through
        // unchanged.
        return executeWithListener(
                SetStatusTask.create(ids, stat, file ? 1 : 0, chapter, position), listener);
    }

    public int sendStringArrayRequest(TaskListener listener, String[] ids) {
        return executeWithListener(BookTransaction.newPurchasedListTask(getUserAccountOrDefault(),
                getUserTokenOrDefault(), ids), listener);
    }

    /**
     * Single entry point into requestQueue. Every queued task, with or without a listener, goes
     * through here.
     */
    public int executeTask(Task request) {
        // The assignment runs only while checked is false. If PrisConfig reports the service URL
        // synced, checked becomes true and nothing extra is queued. Otherwise a
        // StatControlTransaction is submitted just ahead of this request, again on each call until
        // a later check succeeds.
        if (!checked && !(checked = PrisConfig.isServiceUrlSynced())) {
            StatControlTransaction statTask = StatControlTransaction.create();
            requestQueue.submit(statTask);
        }
        // Binds the task to this queue before submitting it, so the task already knows its manager
        // when the queue starts handling it.
        request.setTaskManager(requestQueue);
        requestQueue.submit(request);
        return request.getId();
    }

    public int sendCachedArticleRequest(AtomEntry book, FeedType chapter, TaskListener listener) {
        PendingTask task = ArticleLoadTask.createArticle(book, chapter);
        return executeWithListener(task, listener);
    }

    public int sendDataTypedRequest(ArticleRecord book, FeedType chapter, TaskListener listener) {
        PendingTask task = ArticleLoadTask.createBookArticle(book, chapter);
        return executeWithListener(task, listener);
    }

    public int sendResourceRequest(ResourceFile file, TaskListener listener) {
        return executeWithListener(FontDownloadTransaction.createForFont(file), listener);
    }

    public int sendListSubscribeToTarget(PrisCallbackManager listener, List ids, Subscribe source) {
        PendingTask task = BookTransaction.newSubscribeRefreshTask(ids,
                getUserAccountOrDefault(), getUserTokenOrDefault(), source);
        return executeWithListener(task, listener);
    }

    /**
     * Builds a scaled image task from the source, two false flags, 0, style and url, and sends it
     * to the ImageLoader scheduler. The returned id belongs to that scheduler, not to
     * requestQueue.
     */
    public int sendStringPagedRequest(String source, int style, int url, TaskListener listener) {
        PendingTask task = ImageTask.scaledImage(source, false, false, 0, style, url);
        task.setListener(listener);
        ImageLoader.getInstance().getTaskScheduler().submit(task);
        return task.getId();
    }

    /**
     * Passes -1 for both the style and url ints of sendStringPagedRequest.
     */
    public int sendStringDirect(String source, TaskListener listener) {
        return sendStringPagedRequest(source, -1, -1, listener);
    }

    /**
     * Login always replaces the stored credentials first.
     */
    public int sendStringPairIntRequest(String data, String number, int source,
            TaskListener listener) {
        // The boolean result of setCredentials is ignored. With an empty name or password, the
        // stored account stays null, but LoginTransaction is still queued with the values as
        // given.
        setCredentials(data, number);
        return executeWithListener(new LoginTransaction(data, number, source), listener);
    }

    public int sendStringPairTypedExtraRequest(String tag, String user, FeedType password,
            String type, TaskListener listener) {
        return executeWithListener(ContentTransaction.create(tag, user, password, type), listener);
    }

    public int sendStringFlagsRequest(String position, boolean chapter, boolean url,
            TaskListener listener) {
        return executeWithListener(UrlResolveTransaction.resolveNurl(position, chapter, url),
                listener);
    }

    /**
     * Paged list load, sent to the ImageLoader scheduler. The list and four ints go to
     * SubscribeLoadTask.ofListPaged in their declared order.
     */
    public int sendLinkedListRangeRequest(LinkedList ids, int loadAllCode, int loadEndIndex,
            int loadStartIndex, int limit, TaskListener listener) {
        PendingTask task = SubscribeLoadTask.ofListPaged(ids, loadAllCode, loadEndIndex,
                loadStartIndex, limit);
        task.setListener(listener);
        ImageLoader.getInstance().getTaskScheduler().submit(task);
        return task.getId();
    }

    public int sendLinkedListPagedRequest(LinkedList ids, int loadAllCode, int limit,
            TaskListener listener) {
        PendingTask task = SubscribeLoadTask.ofLoadAll(loadAllCode, limit);
        task.setListener(listener);
        ImageLoader.getInstance().getTaskScheduler().submit(task);
        return task.getId();
    }

    /**
     * Guests, meaning an empty account or the anonymous name, get -1 and nothing is queued.
     * sendOrderSyncRequest and sendGuestRequest use the same gate.
     */
    public int sendLinkedListOnlyRequest(LinkedList parent, TaskListener listener) {
        if (isGuest()) {
            return -1;
        }
        return executeWithListener(SubscripTransaction.createCommitItems(
                getUserAccountOrDefault(), getUserTokenOrDefault(), parent), listener);
    }

    public int sendBooleanRequest(boolean flag, TaskListener listener) {
        return executeWithListener(SubscribeSyncTask.newSyncWithFlag(getUserAccountOrDefault(),
                getUserTokenOrDefault(), flag), listener);
    }

    public Context getContext() {
        return ShareTextFormatter.getAppContext();
    }

    /**
     * Passes the two serials straight to requestQueue.setTaskPriority. Only tasks on requestQueue
     * are affected, not those on the ImageLoader scheduler.
     */
    public void setRequestWindow(int serialStart, int serialEnd) {
        requestQueue.setTaskPriority(serialStart, serialEnd);
    }

    public void initContext(Context contxt) {
    }

    /**
     * Sends the stat report with no second account string.
     */
    public void performLogin(Action account) {
        performLoginWithAccount(account, null);
    }

    /**
     * Builds a stat report for the given action under the current account or the anonymous name,
     * and hands it to the engine directly. It bypasses requestQueue, so the StatControlTransaction
     * check and the queue listener do not apply.
     */
    public void performLoginWithAccount(Action entry, String account) {
        HttpRequest request = RequestBuilder.createStatReportRequest(entry, getUserAccountOrDefault(),
                account);
        cache.updateRequestState(request, 0);
        // Only ELogin moves loginTime, which is the value checkDailyLogin compares against the
        // current date.
        if (entry == Action.ELogin) {
            loginTime = System.currentTimeMillis();
        }
    }

    /**
     * Sets only the user id. Account, token and session are left as they are.
     */
    public void setUserId(String book) {
        userId = book;
    }

    /**
     * Returns true only when both strings are non-empty and have been stored. The session and all
     * three identity fields are wiped either way.
     */
    public boolean setCredentials(String tag, String user) {
        // Runs before the fields are cleared, so old cookies and the engine client are dropped
        // even when the new values are rejected.
        clearSession();
        userAccount = null;
        userId = null;
        userToken = null;
        // On the false path encodedAccount is not touched, so it keeps whatever value it held
        // before the call.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(user)) {
            return false;
        }
        userAccount = tag;
        userToken = user;
        // Keeps the hash in step with the newly stored account. getEncodedAccount returns it as is
        // while it is non-null.
        encodedAccount = Codec.md5(userAccount);
        return true;
    }

    public int sendBootstrapRequest(TaskListener listener) {
        return executeWithListener(FontDownloadTransaction.createForFontList(), listener);
    }

    public int sendUnsubscribeEntryRequest(TaskListener listener, AtomEntry item) {
        return executeWithListener(SubscribeSyncTask.newUnsubscribeForArticle(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendSubscribeSecondaryRequest(TaskListener listener, Subscribe item) {
        return executeWithListener(SubscribeSyncTask.newUnsubscribeForSubscribe(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendDataSecondaryRequest(TaskListener listener, ArticleRecord item) {
        return executeWithListener(FavoriteTransaction.createRemoveSource(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendProtocolSecondaryRequest(TaskListener listener, AtomResult result) {
        return executeWithListener(FavoriteTransaction.createFromResult(getUserAccountOrDefault(),
                getUserTokenOrDefault(), result), listener);
    }

    public int sendObjectSecondaryRequest(TaskListener listener, Object item, String number) {
        return executeWithListener(BookTransaction.newRefreshWithParamTask(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item, number), listener);
    }

    public int sendStringSecondaryRequest(TaskListener listener, String data) {
        return sendStringTypedSecondaryRequest(listener, data, FeedType.Normal);
    }

    public int sendStringTypedSecondaryRequest(TaskListener listener, String item, FeedType atom) {
        return executeWithListener(SubscribeSyncTask.newLoadForUrl(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item, atom), listener);
    }

    public int sendStringPairSecondaryRequest(TaskListener listener, String source, String title) {
        return executeWithListener(CommentTransaction.commentOn(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title), listener);
    }

    public int sendStringPairTypedSecondaryRequest(TaskListener listener, String source,
            String title, FeedType type) {
        return executeWithListener(CommentTransaction.commentOnWithType(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title, type), listener);
    }

    public int sendStringTripleSecondaryRequest(TaskListener listener, String position,
            String source, String destination) {
        return executeWithListener(CommentTransaction.replyWithTag(getUserAccountOrDefault(),
                getUserTokenOrDefault(), position, source, destination), listener);
    }

    public int sendListAbSecondaryRequest(TaskListener listener, List ids, AtomEntry source) {
        return executeWithListener(BookTransaction.newCatalogRefreshTask(ids,
                getUserAccountOrDefault(), getUserTokenOrDefault(), source), listener);
    }

    public int sendStringArraySecondaryRequest(TaskListener listener, String[] ids) {
        return executeWithListener(BookTransaction.newRefreshTask(
                getUserAccountOrDefault(), getUserTokenOrDefault(), ids), listener);
    }

    public int sendDataTypedSecondaryRequest(ArticleRecord book, FeedType chapter,
            TaskListener listener) {
        PendingTask task = ArticleLoadTask.createShareBook(book, chapter);
        return executeWithListener(task, listener);
    }

    /**
     * Queued with a null listener, so the caller gets only the task id back and no callback.
     */
    public int sendStringCommand(String str) {
        PendingTask taskTransaction_START = ArticleListTransaction.create(str);
        return executeWithListener(taskTransaction_START, null);
    }

    public int sendStringDirectSecondary(String position, TaskListener listener) {
        return executeWithListener(FavoriteTransaction.createFolderItem(position,
                getUserAccountOrDefault(), getUserTokenOrDefault()), listener);
    }

    public int sendStringFlagsSecondary(String position, boolean chapter, boolean url,
            TaskListener listener) {
        return executeWithListener(UrlResolveTransaction.resolveShortUrl(position, chapter, url),
                listener);
    }

    /**
     * Subscription image task at priority 0, sent to the ImageLoader scheduler like
     * sendStringAbDirect, but with no isExtra gate.
     */
    public int sendStringSubscribeSecondaryRequest(TaskListener listener, String number, Subscribe source) {
        PendingTask request = null;
        request = ImageTask.fromSubscribe(number, source);
        request.setPriority(0);
        request.setListener(listener);
        ImageLoader.getInstance().getTaskScheduler().submit(request);
        return request.getId();
    }

    /**
     * Cancels by group on requestQueue only. For the article loads above, that group is the total
     * argument, not the argument named group.
     */
    public void cancelRequest(int group) {
        requestQueue.cancelGroup(group);
    }

    /**
     * Tokens of zero or below are ignored with no task and no signal back to the caller.
     */
    public void sendPagingQuery(int token, int number) {
        if (token > 0) {
            ScrollPositionTransaction transaction = ScrollPositionTransaction.create(token, number);
            // Fixed priority 4, and no listener is attached. The method returns nothing, so the
            // caller cannot follow or cancel this task by id.
            transaction.setPriority(4);
            executeTask(transaction);
        }
    }

    /**
     * Unlike setCredentials, it keeps session cookies and userId, does no empty check, and stores
     * both values exactly as given.
     */
    public void storeCredentials(String parent, String destination) {
        userAccount = parent;
        userToken = destination;
        encodedAccount = Codec.md5(userAccount);
    }

    public int sendAccountRequest(TaskListener listener) {
        return executeWithListener(SubscribeSyncTask.newSubscribeSync(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendRefreshEntryRequest(TaskListener listener, AtomEntry item) {
        return executeWithListener(SubscribeSyncTask.newRefreshForArticle(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendSubscribeAccountRequest(TaskListener listener, Subscribe item) {
        return executeWithListener(SubscribeSyncTask.newRefreshForSubscribe(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendObjectAccountRequest(TaskListener listener, Object number, String chapter) {
        return executeWithListener(BookTransaction.newPreviewTask(getUserAccountOrDefault(),
                getUserTokenOrDefault(), number, chapter), listener);
    }

    public int sendStringAccountRequest(TaskListener listener, String data) {
        return sendStringTypedAccountRequest(listener, data, FeedType.Normal);
    }

    public int sendStringTypedAccountRequest(TaskListener listener, String item, FeedType atom) {
        return executeWithListener(SubscribeSyncTask.newRefreshForUrl(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item, atom), listener);
    }

    public int sendStringPairAccountRequest(TaskListener listener, String source, String title) {
        return executeWithListener(CommentTransaction.replyTo(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title), listener);
    }

    public int sendStringPairTypedAccountRequest(TaskListener listener, String from, String to,
            FeedType type) {
        return executeWithListener(CommentTransaction.replyWithType(getUserAccountOrDefault(),
                getUserTokenOrDefault(), from, to, type), listener);
    }

    public int sendShortUrlRequest(String source, TaskListener listener) {
        return executeWithListener(ShortUrlTask.create(source), listener);
    }

    public int sendStringFlagsAccountRequest(String url, boolean style, boolean source,
            TaskListener listener) {
        return executeWithListener(UrlResolveTransaction.resolveOurl(url, style, source), listener);
    }

    /**
     * The anonymous hash is filled in only when no account is stored and no hash exists yet. Any
     * existing hash is returned unchanged.
     */
    public String getEncodedAccount() {
        if (TextUtils.isEmpty(userAccount) && null == encodedAccount) {
            encodedAccount = Codec.md5(RequestBuilder.ANONYMOUS_NAME);
        }
        return encodedAccount;
    }

    public void setCacheMode(int type) {
        requestQueue.cancelTask(type);
    }

    /**
     * The number is taken as the user id, and only the user id changes. Account and token are
     * kept.
     */
    public void sendStringLogin(String number) {
        setUserId(number);
    }

    public int sendInfoCategoryRequest(TaskListener listener) {
        return executeWithListener(SubCenterCategoryTransaction.newInfoCategory(), listener);
    }

    public int sendEntryItemsRequest(TaskListener listener, AtomEntry item) {
        return executeWithListener(SubscribeSyncTask.newCleanForArticle(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendSubscribeDetailRequest(TaskListener listener, Subscribe item) {
        return executeWithListener(SubscribeSyncTask.newCleanForSubscribe(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendStringDetailRequest(TaskListener listener, String data) {
        return sendStringTypedDetailRequest(listener, data, FeedType.Normal);
    }

    public int sendStringTypedDetailRequest(TaskListener listener, String item, FeedType atom) {
        return executeWithListener(SubscribeSyncTask.newCleanForUrl(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item, atom), listener);
    }

    public int sendStringPairDetailRequest(TaskListener listener, String source, String title) {
        return executeWithListener(CommentTransaction.forward(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title), listener);
    }

    public int sendStringPairTypedDetailRequest(TaskListener listener, String params, String url,
            FeedType required) {
        return executeWithListener(CommentTransaction.forwardWithType(getUserAccountOrDefault(),
                getUserTokenOrDefault(), params, url, required), listener);
    }

    public int sendStringFlagsDetailRequest(String position, TaskListener listener) {
        return sendStringFlagsRequest(position, false, false, listener);
    }

    /**
     * Null or empty accounts fall back to RequestBuilder.ANONYMOUS_NAME, so factories never
     * receive an empty account from this method.
     */
    public String getUserAccountOrDefault() {
        return TextUtils.isEmpty(userAccount) ? RequestBuilder.ANONYMOUS_NAME : userAccount;
    }

    public int sendBooksCategoryRequest(TaskListener listener) {
        return executeWithListener(SubCenterCategoryTransaction.newBooksCategory(), listener);
    }

    public int sendAddFavoriteEntryRequest(TaskListener listener, AtomEntry item) {
        return executeWithListener(FavoriteTransaction.createAddArticle(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendStringEditRequest(TaskListener listener, String book) {
        return executeWithListener(NamedResourceTransaction.create(book), listener);
    }

    public int sendStringPairEditRequest(TaskListener listener, String source, String title) {
        return executeWithListener(ArticleLoadTask.createFromUrl(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title), listener);
    }

    public int sendStringPairTypedEditRequest(TaskListener listener, String source, String title,
            FeedType atom) {
        return executeWithListener(SearchTransaction.createSearch(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title, 1, atom), listener);
    }

    public int sendStringBoolEditRequest(String url, TaskListener listener) {
        return sendStringFlagsSecondary(url, false, false, listener);
    }

    /**
     * Null or empty tokens fall back to RequestBuilder.ANONYMOUS_ID.
     */
    public String getUserTokenOrDefault() {
        return TextUtils.isEmpty(userToken) ? RequestBuilder.ANONYMOUS_ID : userToken;
    }

    public int sendAccountCodeRequest(TaskListener listener) {
        return executeWithListener(SubscribeSyncTask.newRefreshSync(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendRemoveFavoriteEntryRequest(TaskListener listener, AtomEntry item) {
        return executeWithListener(FavoriteTransaction.createRemoveArticle(getUserAccountOrDefault(),
                getUserTokenOrDefault(), item), listener);
    }

    public int sendStringFormRequest(TaskListener listener, String book) {
        return executeWithListener(UserTransaction.create(getUserAccountOrDefault(),
                getUserTokenOrDefault(), book), listener);
    }

    public int sendStringPairFormRequest(TaskListener listener, String source, String title) {
        return executeWithListener(SearchTransaction2.create(source, title), listener);
    }

    public int sendStringFormFlagRequest(String url, TaskListener listener) {
        return sendStringFlagsAccountRequest(url, false, false, listener);
    }

    /**
     * Maps a null user id to "", so callers never see null here.
     */
    public String getUserId() {
        return null == userId ? "" : userId;
    }

    public int sendTypeRequest(TaskListener listener) {
        return executeWithListener(SubscribeSyncTask.newCleanSync(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendStringPairTypeRequest(TaskListener listener, String source, String title) {
        return executeWithListener(ReaderPageTransaction.create(source, title), listener);
    }

    public int sendSubscribeAllRequest(TaskListener listener) {
        return executeWithListener(SubscripTransaction.createAll(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendBookDetailRequest(TaskListener listener, String source, String title) {
        return executeWithListener(BookTransaction.newBookContentTask(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title), listener);
    }

    /**
     * Clears the identity fields and resets the hash to the anonymous value. Unlike logout, it
     * keeps session cookies and sends no stat report.
     */
    public void resetUserInfo() {
        userAccount = null;
        userToken = null;
        userId = null;
        encodedAccount = Codec.md5(RequestBuilder.ANONYMOUS_NAME);
    }

    public int sendServerRecommendRequest(TaskListener listener) {
        return executeWithListener(SubscribeSyncTask.newServerRecommendSync(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendStringPairIdRequest(TaskListener listener, String source, String title) {
        return executeWithListener(BookTransaction.newRefreshBookTask(getUserAccountOrDefault(),
                getUserTokenOrDefault(), source, title), listener);
    }

    /**
     * Guests get -1 and no order sync is queued.
     */
    public int sendOrderSyncRequest(TaskListener listener) {
        if (isGuest()) {
            return -1;
        }
        return executeWithListener(SubscribeSyncTask.newOrderSync(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    /**
     * Returns true for a null or empty account, and for the anonymous name in any letter case.
     */
    public boolean isGuest() {
        return TextUtils.isEmpty(userAccount) ? true : userAccount
                .equalsIgnoreCase(RequestBuilder.ANONYMOUS_NAME);
    }

    public int sendGuestRequest(TaskListener listener) {
        if (isGuest()) {
            return -1;
        }
        return executeWithListener(SubscribeSyncTask.newDownloadSync(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    /**
     * Stops the queue, cancels engine work and drops the singleton. Any code still holding this
     * object keeps a shut-down queue, while the next getInstance builds a new manager from the
     * PrisConfig credentials.
     */
    public void releaseInstance() {
        requestQueue.shutdown();
        cache.cancelAll();
        // The static field is cleared without the getInstance lock.
        instance = null;
    }

    public int sendFavoritesRequest(TaskListener listener) {
        return executeWithListener(FavoriteTransaction.loadFavorites(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    /**
     * Full sign-out: cookies and the engine client go first, then the identity fields, then a
     * login report is sent under the anonymous identity.
     */
    public void logout() {
        clearSession();
        userAccount = null;
        userToken = null;
        userId = null;
        encodedAccount = Codec.md5(RequestBuilder.ANONYMOUS_NAME);
        // The fields are already null at this point, so the ELogin report goes out under the
        // anonymous name, and loginTime is set to now.
        performLogin(Action.ELogin);
        // Records 0L with the account string. That string is now the anonymous name, because
        // userAccount was cleared above.
        StatTracker.recordLongText(0L, getUserAccountOrDefault());
    }

    /**
     * Queues a plain StatControlTransaction through executeTask. If the URL is still unsynced,
     * executeTask queues a second one ahead of it.
     */
    public int syncDefault() {
        return executeTask(StatControlTransaction.create());
    }

    public int sendAccountSyncRequest(TaskListener listener) {
        return executeWithListener(FavoriteTransaction.createSync(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendVersionRequest(TaskListener listener) {
        return executeWithListener(NamedResourceTransaction.createUnnamed(), listener);
    }

    /**
     * loginTime 0 means no ELogin has been sent by this instance. Otherwise a new login is sent
     * when today's calendar date differs from the calendar date of the last login time.
     */
    public void checkDailyLogin() {
        if (0 == loginTime) {
            performLogin(Action.ELogin);
        } else {
            // The current day and year are read first, then the same Calendar is reset to
            // loginTime, so one object serves both dates.
            Calendar today = Calendar.getInstance();
            int todayDay = today.get(Calendar.DAY_OF_YEAR);
            int todayYear = today.get(Calendar.YEAR);
            today.setTimeInMillis(loginTime);
            // Both fields are compared because DAY_OF_YEAR alone would match the same date in
            // another year. For example, a login on day 45 of one year and a check on day 45 of
            // the next differ in YEAR, so a new login is sent.
            if (todayDay != today.get(Calendar.DAY_OF_YEAR)
                    || todayYear != today.get(Calendar.YEAR)) {
                performLogin(Action.ELogin);
            }
        }
    }

    public int sendVersionAltRequest(TaskListener listener) {
        return executeWithListener(NamedResourceTransaction.createAlternate(), listener);
    }

    /**
     * Queues the OpenMidTransaction that registers this device (open mid) with the server.
     */
    public void registerDefaultListener() {
        executeTask(new OpenMidTransaction());
    }

    /**
     * Queues the server-side logout only. The local account, token, cookies and hash stay as they
     * are unless logout() is also called.
     */
    public int sendPageRequest(TaskListener listener) {
        return executeWithListener(UserTransaction.createLogout(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendDataListRequest(TaskListener listener) {
        return executeWithListener(ListFetchTransaction.newFetchTransaction(), listener);
    }

    public int sendConvertCoverRequest(TaskListener listener) {
        return executeWithListener(CoverImageTransaction.createConverCover(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendCoverBothRequest(TaskListener listener) {
        return executeWithListener(CoverImageTransaction.createCoverBoth(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

    public int sendCommonRequest(TaskListener listener) {
        return executeWithListener(BookTransaction.newBookInfoTask(getUserAccountOrDefault(),
                getUserTokenOrDefault()), listener);
    }

}
