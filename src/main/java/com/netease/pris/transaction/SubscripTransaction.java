/*
 * Runs subscription work for one user and account as a composite transaction. The integer task
 * type fixed by each static factory decides what doWork does: build and send one HTTP request,
 * answer from local storage, or queue child transactions. Parent types fan out to children: 302
 * and 305 split their entries into pages of 20 that run as 310 and 311 children, and 300 and 308
 * queue a commit list or a UserTransaction and then reconcile its reply in handleSyncResult.
 * Parsed replies arrive through onResultUpdated, onEntry and onResult, which buffer entries, write
 * them to the subscription store in groups of five, then apply type-specific cache, state and
 * error updates. The factories fill userId, accountKey, itemBatch, article, providerType, feedUrl
 * and subKey, and these stages share them; itemBatch can be replaced as results come in.
 */
package com.netease.pris.transaction;

import android.text.TextUtils;

import com.netease.framework.task.PendingTask;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SubscripTransaction extends CompositeTransaction {
    static final String TRANSACTION_TAG = "PRISTransactionSubscrips";
    /**
     * PAGE_SIZE and BATCH_SIZE carry the same numbers that addPagedTasks (20 entries per child)
     * and onEntry (flush at 5 buffered entries) write as literals, so the constants and those
     * literals have to agree.
     */
    private static final int PAGE_SIZE = 20;
    private static final boolean DEFAULT_FLAG = true;
    private static final int BATCH_SIZE = 5;
    String accountKey;
    /**
     * The request doWork last sent, tagged with this transaction's id as its suffix.
     */
    com.netease.framework.http.HttpRequest request;
    /**
     * Working set of entries: the input batch from the factories, the stored list for types 3 and
     * 300, and the reconciled list after handleSyncResult replaces it.
     */
    com.netease.pris.protocol.AtomResult itemBatch;
    /**
     * Single entry for the article-based factories; when it is set, doPendingSubmit pages it alone
     * and onSuccess reports its id.
     */
    com.netease.pris.atom.AtomEntry article;
    com.netease.pris.atom.FeedType providerType;
    String userId;
    /**
     * Stays null until onResultUpdated creates it for types 3, 301, 302, 305, 308, 309, 310 and
     * 311; while it is null, onEntry buffers nothing and flushPendingItems does nothing.
     */
    LinkedList pendingItems;
    /**
     * Feed address from the string-based factories; createFeedRequest prefers it over itemBatch,
     * and types 312 and 324 use it as the cache key to clear.
     */
    String feedUrl;
    /**
     * Set only by createLocalFetch; when it is true, startLoad queues a merge child (315) instead
     * of a UserTransaction.
     */
    boolean localOnly;
    /**
     * Cache key under which applyResponse stores entries for types 324 and 325; createFeedSync
     * sets it to the feed address, and createFeedSubscribeWithTag sets it to a separate key.
     */
    String subKey;

    private SubscripTransaction(String s, String s1, int type)
    {
        super(type);
        userId = s;
        accountKey = s1;
    }

    /**
     * Wraps the single entry in a fresh AtomResult so the paths that work on itemBatch, such as
     * feed fetches, unsubscribing and the merge in flushPendingItems, also cover a lone article.
     */
    private SubscripTransaction(String s, String s1, com.netease.pris.atom.AtomEntry entry, int type)
    {
        this(s, s1, type);
        article = entry;
        itemBatch = new com.netease.pris.protocol.AtomResult();
        itemBatch.entries.add(entry);
    }

    private SubscripTransaction(String s, String s1, com.netease.pris.protocol.AtomResult atomresult, int type)
    {
        this(s, s1, type);
        itemBatch = atomresult;
    }

    /**
     * Provider-aware variant used by the paged 310 and 311 children, so that createProviderRequest
     * knows which authorization element to attach.
     */
    private SubscripTransaction(String s, String s1, com.netease.pris.protocol.AtomResult atomresult, com.netease.pris.atom.FeedType type, int i1)
    {
        this(s, s1, i1);
        itemBatch = atomresult;
        providerType = type;
    }

    private SubscripTransaction(String s, String s1, String s2, int i1)
    {
        this(s, s1, i1);
        feedUrl = s2;
    }

    // Submits the anonymous user's local subscriptions for the current account.
    private void submitLocalSubscribes()
    {
        // Reads the subscriptions stored under the anonymous name, not under userId; these are the
        // entries to move onto the signed-in account.
        LinkedList linkedlist = com.netease.pris.storage.SubscribeManager.loadSubscribes(RequestManager.getInstance().getContext(), com.netease.pris.protocol.RequestBuilder.ANONYMOUS_NAME, true);
        if(linkedlist != null && linkedlist.size() != 0)
        {
            for(com.netease.pris.atom.AtomEntry atomentry : (LinkedList<com.netease.pris.atom.AtomEntry>) linkedlist)
            {
                // A sort index of -1 marks an entry as having no position; mergeEntries renumbers
                // non-positive indexes from its starting value, and the 602 branch of
                // handleSyncResult renumbers negative ones from the stored maximum.
                atomentry.setSortIndex(-1);
            }
            // The 302 child splits the list into provider pages of 20; its replies come back to
            // this parent through handleSubmitResult.
            addTask((PendingTask) createSubmitList(userId, accountKey, new com.netease.pris.protocol.AtomResult(linkedlist)));
        } else
        {
            // With nothing to upload no child will ever complete this parent, so an empty success
            // is reported at once and the transaction leaves the manager.
            notifySuccess(0, new com.netease.pris.protocol.AtomResult());
            removeFromManager();
        }
    }

    /**
     * Type 315 uploads the anonymous subscriptions in a single item request for the current user,
     * not through paged children. With none stored it reports an empty success and returns null,
     * which makes doWork remove the transaction.
     */
    private com.netease.framework.http.HttpRequest createMergeRequest()
    {
        LinkedList linkedlist = com.netease.pris.storage.SubscribeManager.loadSubscribes(RequestManager.getInstance().getContext(), com.netease.pris.protocol.RequestBuilder.ANONYMOUS_NAME, true);
        com.netease.framework.http.PrisRequest postrequest;
        if(linkedlist != null && linkedlist.size() != 0)
        {
            for(com.netease.pris.atom.AtomEntry atomentry : (LinkedList<com.netease.pris.atom.AtomEntry>) linkedlist)
            {
                atomentry.setSortIndex(-1);
            }
            postrequest = com.netease.pris.protocol.RequestBuilder.createItemRequest(new com.netease.pris.protocol.AtomResult(linkedlist), (com.netease.xml.XmlElement) null, userId, accountKey);
        } else
        {
            notifySuccess(0, new com.netease.pris.protocol.AtomResult());
            postrequest = null;
        }
        return postrequest;
    }

    /**
     * Type 3 uses the same protocol request as doRefresh, but without turning on caching and
     * retry.
     */
    private com.netease.framework.http.HttpRequest createLoadAllRequest()
    {
        return com.netease.pris.protocol.RequestBuilder.createProtocolRequest(userId, accountKey);
    }

    private com.netease.framework.http.HttpRequest createCommitItemsRequest()
    {
        // Stores the current time as the account's reference time before the fetch. The 602 branch
        // of handleSyncResult renumbers a reply only when the reply's update date is later than
        // this stored value.
        com.netease.pris.storage.AccountStore.setOtherValue(RequestManager.getInstance().getContext(), userId, System.currentTimeMillis());
        return com.netease.pris.protocol.RequestBuilder.createFetchRequest(itemBatch, null, userId, accountKey);
    }

    /**
     * Type 309 takes the provider from the article's customization type, so a Weibo or reader
     * article carries that provider's credentials.
     */
    private com.netease.framework.http.HttpRequest createSubscribeArticleRequest()
    {
        com.netease.framework.http.PrisRequest postrequest = null;
        providerType = article.getCustomizationType();
        com.netease.xml.XmlElement xmlelement;
        if(needsProviderAuth(providerType))
        {
            xmlelement = buildProviderAuth(providerType);
            if(xmlelement == null)
            {
                // Sends two notifications: -100 with the article id, which onSuccess also sends on
                // success, then 501 with no data, the same code createProviderRequest uses for
                // missing credentials. Returning null then makes doWork call removeFromManager as
                // well.
                notifyFailure(-100, article.getId());
                notifyFailure(501, null);
                removeFromManager();
                return postrequest;
            }
        } else
        {
            xmlelement = null;
        }
        // Normal feeds are added through an item request that wraps the single article; every
        // other type goes through an update request carrying the article and its auth element.
        if(providerType == com.netease.pris.atom.FeedType.Normal)
        {
            com.netease.pris.protocol.AtomResult atomresult = new com.netease.pris.protocol.AtomResult();
            atomresult.entries.add(article);
            postrequest = com.netease.pris.protocol.RequestBuilder.createItemRequest(atomresult, xmlelement, userId, accountKey);
        } else
        {
            postrequest = com.netease.pris.protocol.RequestBuilder.createUpdateRequest(article, xmlelement, userId, accountKey);
        }
        return postrequest;
    }

    private com.netease.framework.http.HttpRequest createUnsubscribeRequest()
    {
        com.netease.framework.http.PrisRequest postrequest;
        // A guest is unsubscribed locally at once. Each entry is refreshed from its stored copy,
        // marked unsubscribed, cleared from the cache and echoed as an AtomOkResponse, and the
        // on/off state is saved. The order request is still sent directly, and null is returned so
        // doWork sends nothing more and removes the transaction.
        if(RequestManager.getInstance().isGuest())
        {
            LinkedList linkedlist = itemBatch.entries;
            itemBatch.setSubscribed(true);
            for(com.netease.pris.atom.AtomEntry atomentry : (LinkedList<com.netease.pris.atom.AtomEntry>) linkedlist)
            {
                atomentry.copyFrom((com.netease.xml.XmlElement) com.netease.pris.storage.SubscribeManager.resolveItem(RequestManager.getInstance().getContext(), userId, atomentry));
                atomentry.setSubscribeState(com.netease.pris.atom.SubscribeState.EUnSubscired);
                String s = atomentry.getId();
                com.netease.pris.storage.SubscribeCache.setSubscribed(s, false);
                com.netease.pris.atom.AtomOkResponse atomokresponse = new com.netease.pris.atom.AtomOkResponse();
                atomokresponse.setId(s);
                itemBatch.successes.add(atomokresponse);
            }
            com.netease.pris.storage.SubscribeManager.setOffOn(RequestManager.getInstance().getContext(), userId, linkedlist);
            // The success code here is the task type (303), not the 0 used by the other completion
            // paths.
            notifySuccess(getTaskType(), itemBatch);
            sendRequest(com.netease.pris.protocol.RequestBuilder.createOrderRequest(itemBatch, null, userId, accountKey));
            postrequest = null;
        } else
        {
            postrequest = com.netease.pris.protocol.RequestBuilder.createOrderRequest(itemBatch, null, userId, accountKey);
        }
        return postrequest;
    }

    private com.netease.framework.http.HttpRequest createCommitRequest(com.netease.xml.XmlElement xmlelement)
    {
        return com.netease.pris.protocol.RequestBuilder.createFetchRequest(itemBatch, xmlelement, userId, accountKey);
    }

    private com.netease.framework.http.HttpRequest createSubmitRequest(com.netease.xml.XmlElement xmlelement)
    {
        return com.netease.pris.protocol.RequestBuilder.createItemRequest(itemBatch, xmlelement, userId, accountKey);
    }

    /**
     * Reports 0 only after the last child has finished; earlier child results go out as -1000, so
     * listeners can tell a partial answer from the final one.
     */
    private void handleSubmitResult(int i1, com.netease.pris.protocol.AtomResult atomresult)
    {
        if(hasNoTasks())
        {
            notifySuccess(0, atomresult);
        } else
        {
            notifySuccess(-1000, atomresult);
        }
    }

    // Splits the entries into pages of 20 and queues one transaction per page.
    private void addPagedTasks(int i1, LinkedList linkedlist, com.netease.pris.atom.FeedType type)
    {
        SubscripTransaction transaction = null;
        int j1 = linkedlist.size();
        int k1 = 0;
        while(k1 < j1)
        {
            LinkedList linkedlist1 = new LinkedList();
            int l1;
            // Clamps the page end to the list size so the last page can be short.
            if(k1 + 20 > j1)
            {
                l1 = j1;
            } else
            {
                l1 = k1 + 20;
            }
            linkedlist1.addAll(linkedlist.subList(k1, l1));
            switch(i1)
            {
            case 310:
                transaction = createSubmitListForProvider(userId, accountKey, new com.netease.pris.protocol.AtomResult(linkedlist1), type);
                break;

            case 311:
                transaction = createCommitListForProvider(userId, accountKey, new com.netease.pris.protocol.AtomResult(linkedlist1), type);
                break;

            default:
                break;
            }
            addTask((PendingTask) transaction);
            k1 += 20;
        }
    }

    // Merges freshly received entries with the known ones, assigning sort orders from i1 on.
    private void mergeEntries(LinkedList linkedlist, LinkedList linkedlist1, int i1, boolean flag, boolean flag1)
    {
        if(linkedlist == null)
            return;
        // With no known entries, the fresh ones are numbered in list order. For example, with i1 =
        // 4 three entries get 5, 6 and 7.
        if(linkedlist1 == null || linkedlist1.size() == 0)
        {
            for(com.netease.pris.atom.AtomEntry atomentry : (LinkedList<com.netease.pris.atom.AtomEntry>) linkedlist)
            {
                i1++;
                atomentry.setSortIndex(i1);
                if(flag)
                    atomentry.setLoaded(true);
            }
            return;
        }
        // Known entries are looked up by id; if two share an id, the later one in the list
        // replaces the earlier in the map.
        HashMap hashmap = new HashMap();
        for(com.netease.pris.atom.AtomEntry atomentry1 : (LinkedList<com.netease.pris.atom.AtomEntry>) linkedlist1)
            hashmap.put(atomentry1.getId(), atomentry1);

        for(com.netease.pris.atom.AtomEntry atomentry2 : (LinkedList<com.netease.pris.atom.AtomEntry>) linkedlist)
        {
            com.netease.pris.atom.AtomEntry atomentry3 = (com.netease.pris.atom.AtomEntry)hashmap.get(atomentry2.getId());
            if(atomentry3 != null)
            {
                // A matched entry keeps the known entry's position when that position is positive;
                // otherwise it takes the next number.
                if(atomentry3.getSortIndex() > 0)
                {
                    atomentry2.setSortIndex(atomentry3.getSortIndex());
                } else
                {
                    i1++;
                    atomentry2.setSortIndex(i1);
                }
                // The tag comes from the known entry's EConver link and the refresh time from the
                // known entry, so the server reply does not reset either.
                String s2 = atomentry3.getLinkHref(com.netease.pris.atom.ApiAction.EConver);
                atomentry2.setTag(s2);
                atomentry2.setRefreshTime(atomentry3.getRefreshTime());
                // Loaded rules: if the latest item is unchanged and the fresh entry has a
                // non-empty EAlernate link, it stays unloaded when the known entry was unloaded
                // and is loaded otherwise. If the latest item is unchanged without that link, the
                // known flag is copied. If the latest item changed, the entry is marked loaded.
                if(flag)
                {
                    if(atomentry3.isSameLatest(atomentry2))
                    {
                        String s3 = atomentry2.getLinkHref(com.netease.pris.atom.ApiAction.EAlernate);
                        if(s3 != null && s3.length() > 0)
                        {
                            if(!atomentry3.isLoaded())
                            {
                                atomentry2.setRefreshTime(atomentry3.getRefreshTime());
                                atomentry2.setLoaded(false);
                            } else
                            {
                                atomentry2.setLoaded(true);
                            }
                        } else
                        {
                            atomentry2.setRefreshTime(atomentry3.getRefreshTime());
                            atomentry2.setLoaded(atomentry3.isLoaded());
                        }
                    } else
                    {
                        atomentry2.setLoaded(true);
                    }
                }
                atomentry3.setTag(s2);
                // The known entry takes the fresh content when flag1 is set or it has no
                // customization, and is compacted again if it was parsed. A customized known entry
                // keeps its content and takes only the latest aid.
                if(flag1 || !atomentry3.hasCustomization())
                {
                    if(atomentry3.isParsed())
                    {
                        atomentry3.copyFrom((com.netease.xml.XmlElement) atomentry2);
                        atomentry3.compact();
                    } else
                    {
                        atomentry3.copyFrom((com.netease.xml.XmlElement) atomentry2);
                    }
                }
                else
                {
                    atomentry3.setLatestAid(atomentry2.getLatestAid());
                }
            }
            // Catches entries that had no known match and arrived without a positive index,
            // numbering them after the last index handed out so far.
            if(atomentry2.getSortIndex() <= 0)
            {
                i1++;
                atomentry2.setSortIndex(i1);
            }
        }
    }

    /**
     * These four provider types need stored external credentials; any other value, null included,
     * returns false, so callers can pass an unset providerType.
     */
    private static boolean needsProviderAuth(com.netease.pris.atom.FeedType type)
    {
        return type == com.netease.pris.atom.FeedType.SinaMblog || type == com.netease.pris.atom.FeedType.NetEaseMblog
                || type == com.netease.pris.atom.FeedType.GoogleReader || type == com.netease.pris.atom.FeedType.YoudaoReader;
    }

    /**
     * onResult calls this after the buffer is flushed. Types 3, 303, 309, 310, 311 and 312 finish
     * inside the first switch, 304, 316, 324 and 325 continue to the shared tail below, and other
     * types or a null result change nothing.
     */
    void applyResponse(com.netease.pris.protocol.AtomResult atomresult)
    {
        if(atomresult != null)
        {
            LinkedList linkedlist = atomresult.entries;
            switch(getTaskType())
            {
            case 3:
                atomresult.addFlags(com.netease.pris.protocol.AtomResult.FLAG_SUCCESSES);
                atomresult.setSubscribed(true);
                // Batch entries missing from the reply are appended so the sorted and marked
                // result covers the whole batch; contains relies on AtomEntry equality.
                if(itemBatch != null && itemBatch.entries.size() > 0)
                {
                    for(com.netease.pris.atom.AtomEntry atomentry : itemBatch.entries)
                    {
                        if(!atomresult.entries.contains(atomentry))
                            atomresult.entries.add(atomentry);
                    }
                }
                Collections.sort(atomresult.entries);
                com.netease.pris.storage.SubscribeManager.markSubscribed(atomresult);
                // The guest counter grows by the size of the result's entry list, which by now
                // includes the appended batch entries.
                if(RequestManager.getInstance().isGuest())
                    com.netease.pris.settings.PrisConfig.setAnonymousSubscribeCount(com.netease.pris.settings.PrisConfig.getAnonymousSubscribeCount() + linkedlist.size());
                return;

            case 303:
                atomresult.setSubscribed(true);
                if(itemBatch != null)
                {
                    // Each success id is matched against the batch. The matching entry is
                    // refreshed from storage, marked unsubscribed, added to the result's entries
                    // and removed from the batch, so one entry is never reported twice.
                    for(com.netease.pris.atom.AtomOkResponse atomokresponse : atomresult.successes)
                    {
                        com.netease.pris.atom.AtomEntry atomentry1 = null;
                        Iterator iterator = itemBatch.entries.iterator();
                        while(iterator.hasNext())
                        {
                            com.netease.pris.atom.AtomEntry atomentry2 = (com.netease.pris.atom.AtomEntry)iterator.next();
                            if(!atomokresponse.getId().equals(atomentry2.getId()))
                                continue;
                            atomentry2.copyFrom((com.netease.xml.XmlElement) com.netease.pris.storage.SubscribeManager.resolveItem(RequestManager.getInstance().getContext(), userId, atomentry2));
                            atomentry2.setSubscribeState(com.netease.pris.atom.SubscribeState.EUnSubscired);
                            atomresult.entries.add(atomentry2);
                            atomentry1 = atomentry2;
                            break;
                        }
                        itemBatch.entries.remove(atomentry1);
                    }
                }
                // The cache flag is cleared here only for a single success; the journal rows are
                // removed for every success.
                if(atomresult.successes.size() == 1)
                    com.netease.pris.storage.SubscribeCache.setSubscribed(atomresult.successes.getFirst().getId(), false);
                com.netease.pris.storage.SubscribeManager.removeJournalItems(RequestManager.getInstance().getContext(), userId, atomresult.successes);
                return;

            case 304:
            case 316:
            case 325:
                break;

            // Type 309 marks the result subscribed and then runs 310's steps too, so
            // markSubscribed runs twice for it.
            case 309:
                atomresult.setSubscribed(true);
                com.netease.pris.storage.SubscribeManager.markSubscribed(atomresult);
                // falls through
            case 310:
                com.netease.pris.storage.SubscribeManager.markSubscribed(atomresult);
                if(RequestManager.getInstance().isGuest())
                    com.netease.pris.settings.PrisConfig.setAnonymousSubscribeCount(com.netease.pris.settings.PrisConfig.getAnonymousSubscribeCount() + linkedlist.size());
                // For a single entry the cache flag is set and the tags become that id's cached
                // URLs; otherwise the tags are replaced with an empty list.
                if(atomresult.entries.size() == 1)
                {
                    String s = atomresult.entries.getFirst().getId();
                    com.netease.pris.storage.SubscribeCache.setSubscribed(s, true);
                    atomresult.setTags(com.netease.pris.storage.SubscribeCache.getUrlsForUid(s));
                    return;
                }
                atomresult.setTags(new LinkedList());
                return;

            case 311:
                com.netease.pris.storage.SubscribeManager.markSubscribed(atomresult);
                return;

            case 312:
                // Type 312 replaces the cached copy of the feed: rows keyed by feedUrl are
                // deleted, and only NetEase and Sina microblog, QQZone and RSS entries are saved
                // back.
                com.netease.pris.storage.SubscribeCache.deleteByUrlHash(feedUrl);
                filterMblogItems(atomresult);
                com.netease.pris.storage.SubscribeCache.saveItemsDefault(feedUrl, atomresult.entries);
                return;

            case 324:
                // Type 324 clears the cache under feedUrl and later saves under subKey, which
                // createFeedSync sets to the same address, so the cached feed is replaced.
                com.netease.pris.storage.SubscribeCache.deleteByUrlHash(feedUrl);
                break;

            default:
                return;
            }
            // The loop runs over an array copy because removing from the LinkedList inside a
            // for-each over that same list would throw ConcurrentModificationException. It drops
            // the user's own customization entries before state is synced.
            com.netease.pris.atom.AtomEntry[] atomentries = new com.netease.pris.atom.AtomEntry[linkedlist.size()];
            linkedlist.toArray(atomentries);
            for(com.netease.pris.atom.AtomEntry atomentry3 : atomentries)
            {
                if(atomentry3.hasCustomization() && atomentry3.isSelfCustomization())
                    linkedlist.remove(atomentry3);
            }
            com.netease.pris.storage.SubscribeManager.syncSubscribeState(atomresult, userId);
            // Only 324 and 325 cache the remaining entries, under subKey; 304 and 316 stop after
            // syncing state.
            switch(getTaskType())
            {
            case 324:
            case 325:
                com.netease.pris.storage.SubscribeCache.saveItemsDefault(subKey, linkedlist);
                break;

            default:
                break;
            }
        }
    }

    public static SubscripTransaction createAll(String s, String s1)
    {
        return new SubscripTransaction(s, s1, 301);
    }

    public static SubscripTransaction createCommitArticle(String s, String s1, com.netease.pris.atom.AtomEntry atomentry)
    {
        return new SubscripTransaction(s, s1, atomentry, 305);
    }

    /**
     * With a null list the fresh AtomResult keeps its default entries.
     */
    public static SubscripTransaction createCommitItems(String s, String s1, LinkedList linkedlist)
    {
        com.netease.pris.protocol.AtomResult atomresult = new com.netease.pris.protocol.AtomResult();
        if(linkedlist != null)
            atomresult.entries = linkedlist;
        return new SubscripTransaction(s, s1, atomresult, 306);
    }

    /**
     * Uses the same type as createCommitArticle; with no article set, doPendingSubmit groups this
     * batch by provider instead of paging a single entry.
     */
    public static SubscripTransaction createCommitList(String s, String s1, com.netease.pris.protocol.AtomResult atomresult)
    {
        return new SubscripTransaction(s, s1, atomresult, 305);
    }

    private static SubscripTransaction createCommitListForProvider(String s, String s1, com.netease.pris.protocol.AtomResult atomresult, com.netease.pris.atom.FeedType type)
    {
        return new SubscripTransaction(s, s1, atomresult, type, 311);
    }

    public static SubscripTransaction createFeedRemove(String s, String s1, String s2, com.netease.pris.atom.FeedType type)
    {
        // The string constructor takes no provider, so providerType is set afterwards;
        // createFeedRequest and the error handlers read it.
        SubscripTransaction subscripTransaction = new SubscripTransaction(s, s1, s2, 316);
        subscripTransaction.providerType = type;
        return subscripTransaction;
    }

    public static SubscripTransaction createFeedSave(String s, String s1, String s2, com.netease.pris.atom.FeedType type)
    {
        SubscripTransaction subscripTransaction = new SubscripTransaction(s, s1, s2, 312);
        subscripTransaction.providerType = type;
        return subscripTransaction;
    }

    public static SubscripTransaction createFeedSubscribe(String s, String s1, String s2, com.netease.pris.atom.FeedType type)
    {
        SubscripTransaction subscripTransaction = new SubscripTransaction(s, s1, s2, 304);
        subscripTransaction.providerType = type;
        return subscripTransaction;
    }

    public static SubscripTransaction createFeedSubscribeArticle(String s, String s1, com.netease.pris.atom.AtomEntry atomentry)
    {
        return new SubscripTransaction(s, s1, atomentry, 304);
    }

    public static SubscripTransaction createFeedSubscribeWithTag(String s, String s1, String s2, String s3, com.netease.pris.atom.FeedType type)
    {
        // s2 is the feed address to fetch, and s3 is the separate cache key that applyResponse
        // stores the entries under.
        SubscripTransaction subscripTransaction = new SubscripTransaction(s, s1, s2, 325);
        subscripTransaction.providerType = type;
        subscripTransaction.subKey = s3;
        return subscripTransaction;
    }

    public static SubscripTransaction createFeedSync(String s, String s1, String s2, com.netease.pris.atom.FeedType type)
    {
        SubscripTransaction subscripTransaction = new SubscripTransaction(s, s1, s2, 324);
        subscripTransaction.providerType = type;
        // The sync caches under its own feed address, so the entries deleted by feedUrl and the
        // ones saved by subKey share one key.
        subscripTransaction.subKey = s2;
        return subscripTransaction;
    }

    /**
     * A null list gives an empty batch, which startSyncUpdate treats as nothing to sync for
     * guests.
     */
    public static SubscripTransaction createItemList(String s, String s1, LinkedList linkedlist)
    {
        com.netease.pris.protocol.AtomResult atomresult;
        if(linkedlist != null)
            atomresult = new com.netease.pris.protocol.AtomResult(linkedlist);
        else
            atomresult = new com.netease.pris.protocol.AtomResult();
        return new SubscripTransaction(s, s1, atomresult, 308);
    }

    public static SubscripTransaction createLoadAll(String s, String s1)
    {
        return new SubscripTransaction(s, s1, 3);
    }

    public static SubscripTransaction createLocalFetch(String s, String s1, boolean flag)
    {
        SubscripTransaction subscripTransaction = new SubscripTransaction(s, s1, 300);
        subscripTransaction.localOnly = flag;
        return subscripTransaction;
    }

    public static SubscripTransaction createMerge(String s, String s1)
    {
        return new SubscripTransaction(s, s1, 315);
    }

    public static SubscripTransaction createRefresh(String s, String s1)
    {
        return new SubscripTransaction(s, s1, 2);
    }

    public static SubscripTransaction createSubmitList(String s, String s1, com.netease.pris.protocol.AtomResult atomresult)
    {
        return new SubscripTransaction(s, s1, atomresult, 302);
    }

    private static SubscripTransaction createSubmitListForProvider(String s, String s1, com.netease.pris.protocol.AtomResult atomresult, com.netease.pris.atom.FeedType type)
    {
        return new SubscripTransaction(s, s1, atomresult, type, 310);
    }

    public static SubscripTransaction createSubscribeArticle(String s, String s1, com.netease.pris.atom.AtomEntry atomentry)
    {
        return new SubscripTransaction(s, s1, atomentry, 309);
    }

    public static SubscripTransaction createSyncTask(String s, String s1)
    {
        return new SubscripTransaction(s, s1, 307);
    }

    public static SubscripTransaction createUnsubscribeArticle(String s, String s1, com.netease.pris.atom.AtomEntry atomentry)
    {
        return new SubscripTransaction(s, s1, atomentry, 303);
    }

    // Builds the authorization element for providers that need the user's external account.
    private com.netease.xml.XmlElement buildProviderAuth(com.netease.pris.atom.FeedType type)
    {
        com.netease.xml.XmlElement xmlelement = null;
        switch(type)
        {
        case SinaMblog:
        {
            com.netease.note.core.RequestInfo requestinfo = com.netease.pris.storage.WeiboAccountStore.loadAccountByType(RequestManager.getInstance().getContext(), userId, 3);
            if(requestinfo != null)
                xmlelement = new com.netease.pris.atom.MblogRequest(requestinfo);
            break;
        }

        case NetEaseMblog:
        {
            com.netease.note.core.RequestInfo requestinfo = com.netease.pris.storage.WeiboAccountStore.loadAccountByType(RequestManager.getInstance().getContext(), userId, 1);
            if(requestinfo != null)
                xmlelement = new com.netease.pris.atom.MblogRequest(requestinfo);
            break;
        }

        case GoogleReader:
        {
            com.netease.note.core.RequestInfo requestinfo1 = com.netease.pris.storage.WeiboAccountStore.loadAccountByType(RequestManager.getInstance().getContext(), userId, -2);
            if(requestinfo1 != null && !TextUtils.isEmpty(requestinfo1.getDigest()))
            {
                xmlelement = new com.netease.xml.XmlElement("pris:googlereaderReq");
                // Google Reader sends the stored digest as the single token under auth.
                xmlelement.addEmptyChild("auth").createChild("token", requestinfo1.getDigest());
            }
            break;
        }

        case YoudaoReader:
        {
            com.netease.note.core.RequestInfo requestinfo2 = com.netease.pris.storage.WeiboAccountStore.loadAccountByType(RequestManager.getInstance().getContext(), userId, -3);
            if(requestinfo2 != null)
            {
                xmlelement = new com.netease.xml.XmlElement("pris:youdaoreaderReq");
                // Youdao sends the stored content as the token and the digest as the token secret.
                com.netease.xml.XmlElement xmlelement1 = xmlelement.addEmptyChild("auth");
                xmlelement1.createChild("token", requestinfo2.getContent());
                xmlelement1.createChild("token_secret", requestinfo2.getDigest());
            }
            break;
        }

        default:
            break;
        }
        return xmlelement;
    }

    // Stores the buffered entries received so far and clears the buffer.
    private void flushPendingItems()
    {
        boolean flag = false;
        if(pendingItems != null && pendingItems.size() > 0)
        {
            int i1;
            switch(getTaskType())
            {
            case 300:
            case 307:
            case 308:
                flag = true;
                // falls through
            default:
                i1 = com.netease.pris.storage.SubscribeManager.getMaxSeq(RequestManager.getInstance().getContext(), userId);
                break;

            case 305:
            case 311:
                flag = true;
                i1 = 0;
                break;
            }
            // The known entries are those in itemBatch, and the loaded state is always derived
            // here.
            mergeEntries(pendingItems, itemBatch != null ? itemBatch.entries : null, i1, true, flag);
            // Types 3, 309 and 310 add new subscription rows; the others update existing rows.
            // Both paths then save the entries through SubscribeDao.
            switch(getTaskType())
            {
            case 3:
            case 309:
            case 310:
                com.netease.pris.storage.SubscribeManager.addSubscribes(RequestManager.getInstance().getContext(), userId, pendingItems);
                com.netease.pris.storage.SubscribeDao.saveSubscribes(RequestManager.getInstance().getContext(), userId, (Collection) pendingItems);
                break;

            default:
                com.netease.pris.storage.SubscribeManager.updateSubscribeRows(RequestManager.getInstance().getContext(), userId, pendingItems);
                com.netease.pris.storage.SubscribeDao.saveSubscribes(RequestManager.getInstance().getContext(), userId, (Collection) pendingItems);
                break;
            }
            // Entries are compacted after they are stored, and the buffer is cleared so the next
            // group of five starts empty and onResult does not write them again.
            for(com.netease.pris.atom.AtomEntry atomentry : (LinkedList<com.netease.pris.atom.AtomEntry>) pendingItems)
            {
                atomentry.compact();
            }
            pendingItems.clear();
        }
    }

    void handleErrors(com.netease.pris.protocol.AtomResult atomresult)
    {
        if(atomresult != null)
        {
            LinkedList linkedlist = atomresult.errors;
            if(linkedlist != null && linkedlist.size() > 0)
            {
                // Credentials are invalidated only when the reply carries no entries and its first
                // error reason is 501 or 502. The providerType null check is needed because a
                // switch on a null enum throws NullPointerException. Youdao is handled in onError
                // instead.
                if(atomresult.entries.size() == 0)
                {
                    int i1 = ((com.netease.pris.atom.PrisError)linkedlist.getFirst()).getReason();
                    if((i1 == 501 || i1 == 502) && providerType != null)
                        switch(providerType)
                        {
                        case SinaMblog:
                            com.netease.pris.storage.WeiboAccountStore.invalidateAccount(3);
                            break;

                        case NetEaseMblog:
                            com.netease.pris.storage.WeiboAccountStore.invalidateAccount(1);
                            break;

                        case GoogleReader:
                            com.netease.pris.storage.WeiboAccountStore.invalidateAccount(-2);
                            break;

                        default:
                            break;
                        }
                }
                // For 303, 310 and 311 the error list goes to deleteByType.
                switch(getTaskType())
                {
                case 303:
                case 310:
                case 311:
                    com.netease.pris.storage.SubscribeManager.deleteByType(RequestManager.getInstance().getContext(), userId, linkedlist);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Same completion rule as handleSubmitResult: 0 after the last child, -1000 before.
     */
    private void handleCommitResult(int i1, com.netease.pris.protocol.AtomResult atomresult)
    {
        if(hasNoTasks())
        {
            notifySuccess(0, atomresult);
        } else
        {
            notifySuccess(-1000, atomresult);
        }
    }

    /**
     * j1 tells which reply arrived: 305 matches the type createCommitList gives the commit child,
     * and 602 is the other reply these parents reconcile.
     */
    private void handleSyncResult(int i1, com.netease.pris.protocol.AtomResult atomresult)
    {
        switch(i1)
        {
        case 305:
            // The reply's entries replace itemBatch in reply order. Each matching old entry passes
            // its refresh time and EConver tag to the new entry and takes the new loaded flag; old
            // entries missing from the reply are dropped.
            if(atomresult.entries.size() > 0)
            {
                LinkedList linkedlist = new LinkedList();
                HashMap hashmap = new HashMap();
                if(itemBatch.entries != null)
                {
                    for(com.netease.pris.atom.AtomEntry atomentry : itemBatch.entries)
                        hashmap.put(atomentry.getId(), atomentry);
                }
                for(com.netease.pris.atom.AtomEntry atomentry1 : atomresult.entries)
                {
                    com.netease.pris.atom.AtomEntry atomentry2 = (com.netease.pris.atom.AtomEntry)hashmap.get(atomentry1.getId());
                    if(atomentry2 != null)
                    {
                        atomentry2.setLoaded(atomentry1.isLoaded());
                        String s = atomentry2.getLinkHref(com.netease.pris.atom.ApiAction.EConver);
                        atomentry1.setRefreshTime(atomentry2.getRefreshTime());
                        atomentry1.setTag(s);
                    }
                    linkedlist.add(atomentry1);
                }
                itemBatch = new com.netease.pris.protocol.AtomResult(linkedlist);
            }
            // The merged list is stored and announced only once no children remain: the trailing
            // placeholder is dropped, the on/off state is saved, the list is marked subscribed and
            // success 0 is sent.
            if(hasNoTasks())
            {
                removeTrailingPlaceholder(itemBatch);
                com.netease.pris.storage.SubscribeManager.setOffOn(RequestManager.getInstance().getContext(), userId, (List) itemBatch.entries);
                itemBatch.setSubscribed(true);
                com.netease.pris.storage.SubscribeManager.markSubscribed(itemBatch);
                notifySuccess(0, itemBatch);
            }
            break;

        case 602:
        {
            // Reconciles the server list with the known batch: known entries found in the reply go
            // to existing, unknown ones go to added, and known entries left in the map are
            // deleted.
            HashMap hashmap1 = new HashMap();
            if(itemBatch != null)
            {
                for(com.netease.pris.atom.AtomEntry atomentry3 : itemBatch.entries)
                    hashmap1.put(atomentry3.getId(), atomentry3);
            }
            LinkedList existing = new LinkedList();
            LinkedList added = new LinkedList();
            itemBatch = new com.netease.pris.protocol.AtomResult(added);
            itemBatch.addFlags(com.netease.pris.protocol.AtomResult.FLAG_ENTRIES);
            Date date = atomresult.getUpdateDate();
            // A reply newer than the stored reference time moves that time forward and renumbers
            // the reply entries 1..n in reply order.
            if(date != null)
            {
                long l = date.getTime();
                if(l > com.netease.pris.storage.AccountStore.getOtherValue(RequestManager.getInstance().getContext(), userId))
                {
                    com.netease.pris.storage.AccountStore.setOtherValue(RequestManager.getInstance().getContext(), userId, l);
                    int j1 = 0;
                    for(com.netease.pris.atom.AtomEntry atomentry4 : atomresult.entries)
                    {
                        j1++;
                        atomentry4.setSortIndex(j1);
                    }
                    itemBatch.addFlags(com.netease.pris.protocol.AtomResult.FLAG_TAGS);
                }
            }
            // New entries with a negative index are numbered after the stored maximum. For
            // example, with a maximum of 7 and a reply [A known, B new with -1] that is not newer,
            // A's old entry keeps its index and B gets 8; with a newer reply, B was already
            // numbered 2 and keeps it.
            int k1 = com.netease.pris.storage.SubscribeManager.getMaxSeq(RequestManager.getInstance().getContext(), userId);
            for(com.netease.pris.atom.AtomEntry atomentry5 : atomresult.entries)
            {
                // Every reply entry is marked not loaded before it is matched.
                atomentry5.setLoaded(false);
                com.netease.pris.atom.AtomEntry atomentry6 = (com.netease.pris.atom.AtomEntry)hashmap1.remove(atomentry5.getId());
                if(atomentry6 != null)
                {
                    if(atomentry5.getSortIndex() > 0)
                        atomentry6.setSortIndex(atomentry5.getSortIndex());
                    if(atomentry5.hasCustomization())
                        atomentry6.setCustomization(atomentry5.getCustomization());
                    existing.add(atomentry6);
                    continue;
                }
                if(atomentry5.getSortIndex() < 0)
                {
                    k1++;
                    atomentry5.setSortIndex(k1);
                }
                added.add(atomentry5);
                itemBatch.addFlags(com.netease.pris.protocol.AtomResult.FLAG_TAGS);
            }
            // The placeholder id is taken out first so it is never passed to deleteSubscribes.
            hashmap1.remove("-1");
            if(!itemBatch.isTagsLoaded() && hashmap1.size() > 0)
                itemBatch.addFlags(com.netease.pris.protocol.AtomResult.FLAG_TAGS);
            // whatever is left in the map is no longer subscribed on the server
            Collection collection = hashmap1.values();
            com.netease.pris.storage.SubscribeManager.deleteSubscribes(RequestManager.getInstance().getContext(), userId, collection);
            // An empty reply ends here with an empty subscribed success, after the leftover known
            // entries have already been deleted.
            if(added.size() <= 0 && existing.size() <= 0)
            {
                itemBatch.setSubscribed(true);
                notifySuccess(0, itemBatch);
                break;
            }
            // Rows are stored, the two groups are joined, sorted and compacted, and a commit-list
            // child (305) is queued with itemBatch; its reply comes back to the 305 branch above.
            com.netease.pris.storage.SubscribeManager.updateSubscribeRows(RequestManager.getInstance().getContext(), userId, existing);
            com.netease.pris.storage.SubscribeManager.addSubscribes(RequestManager.getInstance().getContext(), userId, added);
            added.addAll(existing);
            Collections.sort(added);
            for(com.netease.pris.atom.AtomEntry atomentry7 : (LinkedList<com.netease.pris.atom.AtomEntry>) added)
            {
                atomentry7.compact();
            }
            com.netease.pris.storage.SubscribeManager.markSubscribed(itemBatch);
            addTask((PendingTask) createCommitList(userId, accountKey, itemBatch));
            break;
        }

        default:
            break;
        }
    }

    /**
     * Keeps only NetEase and Sina microblog, QQZone and RSS entries, in order, in a new list; a
     * null or empty entry list is left as it is.
     */
    private void filterMblogItems(com.netease.pris.protocol.AtomResult atomresult)
    {
        LinkedList linkedlist = atomresult.entries;
        if(linkedlist != null && linkedlist.size() > 0)
        {
            LinkedList linkedlist1 = new LinkedList();
            Iterator iterator = linkedlist.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                com.netease.pris.atom.AtomEntry atomentry = (com.netease.pris.atom.AtomEntry)iterator.next();
                com.netease.pris.atom.FeedType type = atomentry.getCustomizationType();
                if(type == com.netease.pris.atom.FeedType.NetEaseMblog || type == com.netease.pris.atom.FeedType.SinaMblog || type == com.netease.pris.atom.FeedType.QQZone || type == com.netease.pris.atom.FeedType.RSS)
                    linkedlist1.add(atomentry);
            } while(true);
            atomresult.entries = linkedlist1;
        }
    }

    /**
     * Type 310 sends its submit request even when no auth element could be built; type 311 stops
     * with failure 501 if credentials are needed but missing.
     */
    private com.netease.framework.http.HttpRequest createProviderRequest(int i1)
    {
        com.netease.framework.http.HttpRequest httprequest = null;
        com.netease.xml.XmlElement xmlelement;
        if(needsProviderAuth(providerType))
        {
            xmlelement = buildProviderAuth(providerType);
        } else
        {
            xmlelement = null;
        }
        switch(i1)
        {
        case 310:
            httprequest = createSubmitRequest(xmlelement);
            break;

        case 311:
            if(needsProviderAuth(providerType) && xmlelement == null)
            {
                notifyFailure(501, null);
                removeFromManager();
                break;
            }
            httprequest = createCommitRequest(xmlelement);
            break;

        default:
            break;
        }
        return httprequest;
    }

    // Drops the trailing placeholder entry (id "-1") if present.
    private void removeTrailingPlaceholder(com.netease.pris.protocol.AtomResult atomresult)
    {
        // A new list is built rather than removing in place, so any other holder of the previous
        // list keeps it unchanged.
        if(atomresult.entries.size() > 0 && "-1".equals(atomresult.entries.getLast().getId()))
        {
            LinkedList linkedlist = new LinkedList();
            linkedlist.addAll(atomresult.entries);
            linkedlist.removeLast();
            atomresult.entries = linkedlist;
        }
    }

    /**
     * Type 305 runs as 311 children and type 302 as 310 children; doPendingSubmit does the
     * splitting for both.
     */
    private void doCommitList()
    {
        doPendingSubmit(311);
    }

    private void doSubmitList()
    {
        doPendingSubmit(310);
    }

    /**
     * Splits the batch into NetEase microblog, Sina microblog and all other entries, and queues
     * Normal pages first, then NetEase, then Sina. Pages never mix providers, so each child
     * carries one auth element. For example, 25 other entries and 3 Sina entries give two Normal
     * children and one Sina child.
     */
    private void doPendingGroups(int i1)
    {
        LinkedList linkedlist = new LinkedList();
        LinkedList linkedlist1 = new LinkedList();
        LinkedList linkedlist2 = new LinkedList();
        LinkedList linkedlist3 = itemBatch.entries;
        Iterator iterator = linkedlist3.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            com.netease.pris.atom.AtomEntry atomentry = (com.netease.pris.atom.AtomEntry)iterator.next();
            com.netease.pris.atom.FeedType type = atomentry.getCustomizationType();
            if(type == com.netease.pris.atom.FeedType.NetEaseMblog)
                linkedlist.add(atomentry);
            else
            if(type == com.netease.pris.atom.FeedType.SinaMblog)
                linkedlist1.add(atomentry);
            else
                linkedlist2.add(atomentry);
        } while(true);
        if(linkedlist2.size() > 0)
            addPagedTasks(i1, linkedlist2, com.netease.pris.atom.FeedType.Normal);
        if(linkedlist.size() > 0)
            addPagedTasks(i1, linkedlist, com.netease.pris.atom.FeedType.NetEaseMblog);
        if(linkedlist1.size() > 0)
            addPagedTasks(i1, linkedlist1, com.netease.pris.atom.FeedType.SinaMblog);
    }

    /**
     * A set article takes priority over itemBatch. An empty batch ends the transaction with
     * failure code 0.
     */
    private void doPendingSubmit(int i1)
    {
        if(article != null)
        {
            com.netease.pris.atom.FeedType type = article.getCustomizationType();
            LinkedList linkedlist = new LinkedList();
            linkedlist.add(article);
            addPagedTasks(i1, linkedlist, type);
        } else
        if(itemBatch != null && itemBatch.entries.size() > 0)
        {
            doPendingGroups(i1);
        } else
        {
            notifyFailure(0, null);
            removeFromManager();
        }
    }

    /**
     * Type 2 fetches the same protocol document as type 3, with caching and retry turned on.
     */
    private com.netease.framework.http.HttpRequest doRefresh()
    {
        com.netease.framework.http.HttpRequest httprequest = com.netease.pris.protocol.RequestBuilder.createProtocolRequest(userId, accountKey);
        httprequest.setCacheEnabled(true);
        httprequest.setRetryable(true);
        return httprequest;
    }

    /**
     * Always returns a result, empty if nothing is stored, flagged FLAG_FEED.
     */
    private com.netease.pris.protocol.AtomResult loadLocalItems()
    {
        com.netease.pris.protocol.AtomResult atomresult = null;
        LinkedList linkedlist = com.netease.pris.storage.SubscribeManager.loadSubscribes(RequestManager.getInstance().getContext(), userId, true);
        if(linkedlist != null)
            atomresult = new com.netease.pris.protocol.AtomResult(linkedlist);
        else
            atomresult = new com.netease.pris.protocol.AtomResult();
        atomresult.addFlags(com.netease.pris.protocol.AtomResult.FLAG_FEED);
        return atomresult;
    }

    /**
     * Type 307 answers from storage alone: stored subscriptions are marked subscribed and
     * reported, and no request is sent.
     */
    private void startCommit()
    {
        com.netease.pris.protocol.AtomResult atomresult = loadLocalItems();
        atomresult.setSubscribed(true);
        notifySuccess(0, atomresult);
        removeFromManager();
    }

    private com.netease.framework.http.HttpRequest createFeedRequest()
    {
        com.netease.framework.http.HttpRequest httprequest = null;
        com.netease.xml.XmlElement xmlelement;
        if(needsProviderAuth(providerType))
        {
            xmlelement = buildProviderAuth(providerType);
            if(xmlelement == null)
            {
                notifyFailure(10501, providerType.name());
                return httprequest;
            }
        } else
        {
            xmlelement = null;
        }
        if(feedUrl != null)
        {
            httprequest = com.netease.pris.protocol.RequestBuilder.createElementRequest(feedUrl, xmlelement, userId, accountKey);
            httprequest.setSuffix(userId);
            httprequest.setCacheEnabled(true);
            httprequest.setRetryable(true);
        } else
        if(itemBatch != null)
        {
            httprequest = com.netease.pris.protocol.RequestBuilder.createFetchRequest(itemBatch, xmlelement, userId, accountKey);
        }
        return httprequest;
    }

    /**
     * Type 300 reports the stored list first, then decides whether a sync is needed.
     */
    private void startLoad()
    {
        com.netease.pris.protocol.AtomResult atomresult = loadLocalItems();
        if(atomresult.entries.size() == 0)
        {
            // An empty store counts as complete only for guests; for a signed-in user the server
            // is still asked.
            if(RequestManager.getInstance().isGuest())
                atomresult.setSubscribed(true);
        } else
        {
            com.netease.pris.storage.SubscribeManager.markSubscribed(atomresult);
        }
        notifySuccess(0, atomresult);
        // The local entries become itemBatch, so later child replies are merged against them.
        itemBatch = new com.netease.pris.protocol.AtomResult(atomresult.entries);
        // A subscribed result ends the work; otherwise guests commit the local list, localOnly
        // fetches run a merge (315) whose completion starts a UserTransaction, and other fetches
        // start the UserTransaction directly.
        if(atomresult.isSubscribed())
        {
            removeFromManager();
        } else
        if(RequestManager.getInstance().isGuest())
            addTask((PendingTask) createCommitList(userId, accountKey, itemBatch));
        else
        if(localOnly)
            addTask((PendingTask) createMerge(userId, accountKey));
        else
            addTask(UserTransaction.create(userId, accountKey));
    }

    private void startSyncUpdate()
    {
        if(RequestManager.getInstance().isGuest())
        {
            // A guest batch that is empty or begins with the placeholder id counts as nothing to
            // sync and is answered with an empty subscribed result.
            if(itemBatch.entries.size() == 0 || itemBatch.entries.getFirst().getId().equals("-1"))
            {
                itemBatch = new com.netease.pris.protocol.AtomResult();
                itemBatch.setSubscribed(true);
                notifySuccess(0, itemBatch);
                removeFromManager();
            } else
            {
                addTask((PendingTask) createCommitList(userId, accountKey, itemBatch));
            }
        } else
        {
            addTask(UserTransaction.create(userId, accountKey));
        }
    }

    @Override
    public void doWork()
    {
        // Until the service URL is synced, the transaction is passed to
        // RequestManager.executeRequest instead of building any request.
        if(!com.netease.pris.settings.PrisConfig.isServiceUrlSynced())
        {
            RequestManager.getInstance().executeRequest((PendingTask) this);
        } else
        {
            com.netease.framework.http.HttpRequest httprequest = null;
            // Types that return do local work or queue children and manage their own completion;
            // the others produce a request, which may be null when they stopped early.
            switch(getTaskType())
            {
            case 2:
                httprequest = doRefresh();
                break;

            case 3:
                httprequest = createLoadAllRequest();
                break;

            case 300:
                startLoad();
                return;

            case 301:
                submitLocalSubscribes();
                return;

            case 302:
                doSubmitList();
                return;

            case 303:
                httprequest = createUnsubscribeRequest();
                break;

            case 304:
            case 312:
            case 316:
            case 324:
            case 325:
                httprequest = createFeedRequest();
                break;

            case 305:
                doCommitList();
                return;

            case 306:
                httprequest = createCommitItemsRequest();
                break;

            case 307:
                startCommit();
                return;

            case 308:
                startSyncUpdate();
                return;

            case 309:
                httprequest = createSubscribeArticleRequest();
                break;

            case 310:
            case 311:
                httprequest = createProviderRequest(getTaskType());
                break;

            case 315:
                httprequest = createMergeRequest();
                break;

            default:
                break;
            }
            // A null request, from an early abort or a path finished locally, removes the
            // transaction; otherwise the request is kept, tagged with the id and sent.
            if(httprequest != null)
            {
                request = httprequest;
                request.setSuffix(String.valueOf(getId()));
                sendRequest(request);
            } else
            {
                removeFromManager();
            }
        }
    }

    @Override
    public void handleResult(int i1, int j1, int k1, Object obj)
    {
        // For type 300, completion of the merge child (315) always continues with a
        // UserTransaction, whatever the reply held.
        if(getTaskType() == 300 && j1 == 315)
        {
            addTask(UserTransaction.create(userId, accountKey));
        } else
        if(obj != null && obj instanceof com.netease.pris.protocol.AtomResult)
        {
            com.netease.pris.protocol.AtomResult atomresult = (com.netease.pris.protocol.AtomResult)obj;
            // Only 300, 308, 301, 302 and 305 react to child results; other types and
            // non-AtomResult objects are ignored.
            switch(getTaskType())
            {
            case 300:
            case 308:
                handleSyncResult(j1, atomresult);
                break;

            case 301:
            case 302:
                handleSubmitResult(j1, atomresult);
                break;

            case 305:
                handleCommitResult(j1, atomresult);
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void handleError(int i1, int j1, int k1, Object obj)
    {
        // A failed merge also continues with a UserTransaction. Other errors are acted on only
        // once no children remain; for 300 and 308 a batch with loaded entries is first delivered
        // as a success with FLAG_USER_INFO, and the failure is reported after it.
        if(getTaskType() == 300 && j1 == 315)
        {
            addTask(UserTransaction.create(userId, accountKey));
        } else
        if(hasNoTasks())
        {
            switch(getTaskType())
            {
            case 300:
            case 308:
                if(itemBatch != null && itemBatch.isEntriesLoaded())
                {
                    itemBatch.setSubscribed(true);
                    itemBatch.addFlags(com.netease.pris.protocol.AtomResult.FLAG_USER_INFO);
                    com.netease.pris.storage.SubscribeManager.setOffOn(RequestManager.getInstance().getContext(), userId, (List) itemBatch.entries);
                    com.netease.pris.storage.SubscribeManager.markSubscribed(itemBatch);
                    notifySuccess(0, itemBatch);
                }
                break;

            default:
                break;
            }
            notifyFailure(i1, obj);
        }
    }

    @Override
    public void onEntry(com.netease.pris.atom.AtomEntry atomentry)
    {
        // The parent class sees the entry first; the buffer then writes to storage every time it
        // reaches five entries.
        super.onEntry(atomentry);
        if(pendingItems != null)
        {
            pendingItems.add(atomentry);
            if(pendingItems.size() >= 5)
                flushPendingItems();
        }
    }

    @Override
    public void onError(com.netease.pris.atom.AtomError atomerror)
    {
        super.onError(atomerror);
        // For feed subscribe (304) and feed sync (324) with Youdao, error reasons 1, 2 and 12
        // invalidate the stored Youdao account, the same number buildProviderAuth loads it with.
        if((getTaskType() == 304 || getTaskType() == 324) && providerType == com.netease.pris.atom.FeedType.YoudaoReader)
        {
            switch(atomerror.getReason())
            {
            case 1:
            case 2:
            case 12:
                com.netease.pris.storage.WeiboAccountStore.invalidateAccount(-3);
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onResult(com.netease.pris.protocol.AtomResult atomresult)
    {
        // Flushing first writes the last buffered entries before applyResponse marks and syncs
        // state; handleErrors runs last and can delete rows for failed entries.
        flushPendingItems();
        applyResponse(atomresult);
        handleErrors(atomresult);
    }

    @Override
    protected void onSuccess(int i1, Object obj)
    {
        // For article unsubscribe (303) and subscribe (309), the article id is sent with -101 or
        // -100 before the success itself is passed on.
        if(article != null)
        {
            switch(getTaskType())
            {
            case 303:
                notifyFailure(-101, article.getId());
                break;

            case 309:
                notifyFailure(-100, article.getId());
                break;

            default:
                break;
            }
        }
        super.onSuccess(i1, obj);
    }

    @Override
    public void onResultUpdated(com.netease.pris.protocol.AtomResult atomresult)
    {
        // Type 3 reloads the stored subscriptions into itemBatch so the flush merges against them
        // and applyResponse can append missing ones; the listed types then get a fresh entry
        // buffer.
        super.onResultUpdated(atomresult);
        switch(getTaskType())
        {
        case 3:
        {
            LinkedList linkedlist = com.netease.pris.storage.SubscribeManager.loadSubscribes(RequestManager.getInstance().getContext(), userId, true);
            if(linkedlist != null && linkedlist.size() > 0)
                itemBatch = new com.netease.pris.protocol.AtomResult(linkedlist);
        }
            // falls through
        case 301:
        case 302:
        case 305:
        case 308:
        case 309:
        case 310:
        case 311:
            pendingItems = new LinkedList();
            break;

        default:
            break;
        }
    }

}
