/*
 * Runs a search for one of ten type codes, chosen by the feed type and by whether a separate key
 * word is given. doWork builds the request. The two microblog families first load a stored account
 * (type 3 for 1101 and 1106, type 1 for 1102 and 1107) and fail with 501 when there is none.
 * Results pass through onResultUpdated, which drops self-customized entries, updates subscribe
 * states and saves the rest under the source key. resetCacheOnError invalidates the account when
 * the server reports reason 501 or 502.
 */
package com.netease.pris.transaction;

import com.netease.note.core.RequestInfo;
import com.netease.framework.http.HttpRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.MblogRequest;
import com.netease.pris.atom.PrisError;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.storage.WeiboAccountStore;

import java.util.LinkedList;

/**
 * 执行搜索任务
 * 
 * 
 */
public class SearchTransaction extends BaseProtocolTask {
    static final String SEARCH_TRANSACTION_NAME = "RPISTranscationSearch";

    /**
     * id is stored as keyword, which doWork uses as the account lookup key and passes to the
     * request, and onResultUpdated passes to SubscribeDao.
     */
    protected SearchTransaction(String id, String author, String query, String encodedQuery, int pageNo, int type) {
        super(type);
        keyword = id;
        this.author = author;
        queryString = query;
        this.encodedQuery = encodedQuery;
        pageNum = pageNo;
    }

    static public SearchTransaction createSearch(String id, String author, String query, String encodedQuery,
            int pageNo, FeedType ft) {
        // Plain search codes: 1100 default, 1101 SinaMblog, 1102 NetEaseMblog, 1103 RSS, 1104
        // QQZone. doWork, onResultUpdated and resetCacheOnError switch on these exact values, so a
        // new code needs a case in each.
        int type = 1100;
        if (ft == FeedType.SinaMblog) {
            type = 1101;
        } else if (ft == FeedType.NetEaseMblog) {
            type = 1102;
        } else if (ft == FeedType.QQZone) {
            type = 1104;
        } else if (ft == FeedType.RSS) {
            type = 1103;
        }
        SearchTransaction t = new SearchTransaction(id, author, query, encodedQuery, pageNo, type);
        // source is the cache key that onResultUpdated clears and fills.
        t.source = query;
        return t;
    }

    /**
     * Same feed-type mapping offset by five: 1105 default, 1106 SinaMblog, 1107 NetEaseMblog, 1108
     * RSS, 1109 QQZone. keyWord becomes the query that is sent, while query is kept only as the
     * cache key in source.
     */
    static public SearchTransaction createSearchWithWord(String id, String author, String query, String keyWord,
            String encodedQuery, int pageNo, FeedType ft) {
        int type = 1105;
        if (ft == FeedType.SinaMblog) {
            type = 1106;
        } else if (ft == FeedType.NetEaseMblog) {
            type = 1107;
        } else if (ft == FeedType.QQZone) {
            type = 1109;
        } else if (ft == FeedType.RSS) {
            type = 1108;
        }
        SearchTransaction t = new SearchTransaction(id, author, keyWord, encodedQuery, pageNo, type);
        t.source = query;
        return t;
    }

    String keyword;
    
    String author;

    String queryString;

    String encodedQuery;

    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    int pageNum = 1;

    String source;

    HttpRequest request;

    @Override
    public void doWork() {
        HttpRequest req = null;
        switch (getTaskType()) {
            case 1100:
            case 1103:
            case 1104:
            case 1105:
            case 1108:
            case 1109:
                // Codes without a microblog account send a null MblogRequest.
                req = RequestBuilder.createSearchRequest(queryString, encodedQuery,
                        (MblogRequest) null, pageNum, keyword, author);
                break;
            case 1101:
            case 1106: {
                // Without a stored account of type 3, the task fails with code 501 and leaves the
                // manager without sending.
                RequestInfo info = WeiboAccountStore.loadAccountByType(
                        RequestManager.getInstance().getContext(), keyword, 3);
                if (info == null) {
                    this.notifyFailure(501, null);
                    removeFromManager();
                    return;
                }
                req = RequestBuilder.createSearchRequest(
                        queryString, encodedQuery, new MblogRequest(info), pageNum, keyword, author); 
                break;
            }
            case 1102:
            case 1107: {
                // Same as above, but with an account of type 1.
                RequestInfo info = WeiboAccountStore.loadAccountByType(
                        RequestManager.getInstance().getContext(), keyword, 1);
                if (info == null) {
                    this.notifyFailure(501, null);
                    removeFromManager();
                    return;
                }
                req = RequestBuilder.createSearchRequest(
                        queryString, encodedQuery, new MblogRequest(info), pageNum, keyword, author);
                break;
            }
        }
        // A null request, such as one for a code with no case, is reported as failure 0.
        if (req != null) {
            request = req;
            sendRequest(request);
        } else {
            notifyFailure(0, null);
            removeFromManager();
        }
    }

    @Override
    public void onResultUpdated(AtomResult result) {
        if (result != null) {
            LinkedList<AtomEntry> list = result.entries;
            // Iterates over an array copy so entries can be removed from the list during the loop.
            AtomEntry[] al = new AtomEntry[list.size()];
            list.toArray(al);
            for (AtomEntry e : al) {
                // Entries that are both customized and self-customized are dropped before
                // subscribe states are updated and items are cached.
                if (e.hasCustomization() && e.isSelfCustomization()) {
                    list.remove(e);
                }
            }
            SubscribeDao.updateSubscribeStates(RequestManager.getInstance().getContext(), keyword, result);
            // Plain searches (1100 to 1104) clear the cache under source before saving, so it
            // holds only this result; word searches (1105 to 1109) save without clearing.
            switch (getTaskType()) {
                case 1100:
                case 1101:
                case 1102:
                case 1103:
                case 1104:
                    SubscribeCache.deleteByUrlHash(source);
                    break;
            }
            SubscribeCache.saveItemsDefault(source, result.entries);
        }
    }

    /**
     * Only the first error's reason is checked, and only the microblog codes act on it; account
     * type 3 goes with 1101 and 1106, type 1 with 1102 and 1107.
     */
    void resetCacheOnError(AtomResult result) {
        LinkedList<PrisError> errors = result.errors;
        if (errors != null && errors.size() > 0) {
            // 微博账号信息错误。缓存无效
            int reason = errors.getFirst().getReason();
            if (reason == 501 || reason == 502) {
                switch (getTaskType()) {
                    case 1101:
                    case 1106:
                        WeiboAccountStore.invalidateAccount(3);
                        break;
                    case 1102:
                    case 1107:
                        WeiboAccountStore.invalidateAccount(1);
                        break;
                }
            }
        }
    }
}
