/*
 * Fetches one URL through a cached, asynchronous request at priority 99 and, as a composite
 * transaction, fans out image subtasks for the links of the parsed feeds. Responses are parsed by
 * StreamParseTransaction objects created in the two newRequest overloads. onFailure reads the feed
 * list in groups: an empty list is saved to AdCache at once, and otherwise one ImageTask is queued
 * for each link with a non-empty URL. handleResult waits until no subtask is left, then sets each
 * link's name to its cached file path and saves the feeds. handleError sets finished, after which
 * handleResult does nothing.
 */
package com.netease.pris.transaction;

import android.text.TextUtils;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.http.cache.CacheManager;
import com.netease.cache2.HttpResponse2;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.TagItem;
import com.netease.pris.storage.AdCache;
import com.netease.pris.util.Codec;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class ArticleListTransaction extends CompositeTransaction {
    protected ArticleListTransaction(String url) {
        // Image subtasks are added later by onFailure.
        super(99);
        requestUrl = url;
    }

    public static ArticleListTransaction create(String url) {
        return new ArticleListTransaction(url);
    }

    String requestUrl;
    
    /**
     * Feeds whose links drive the image subtasks; onFailure returns at once while this is null.
     */
    List groups;
    
    /**
     * Set by handleError; once it is true, handleResult never saves the ads.
     */
    boolean finished;

    @Override
    public RequestTask newRequest(Object ret, int mode, int code) {
        return new StreamParseTransaction(this, this, ret, mode, code);
    }

    @Override
    public RequestTask newRequest(Vector list, Object data, int mode, int code) {
        return new StreamParseTransaction(this, list, data, mode, code);
    }

    @Override
    public void doWork() {
        HttpRequest req = null;
        // With an empty URL no request is sent and the transaction has nothing to parse.
        if (!TextUtils.isEmpty(requestUrl)) {
            req = new PrisRequest(requestUrl);
            req.setCacheEnabled(true);
            req.setSaveToCache(true);
            req.setPriority(99);
            req.setAsync(true);
            sendRequest(req);
        }
    }

    @Override
    public void handleResult(int code, int mode, int pos, Object result) {
        // Only the call that finds the subtask list empty does the work, so the ads are saved
        // after every queued image is in the cache.
        if (finished || !hasNoTasks()) {
            return;
        }
        for (Feed f: (List<Feed>)groups) {
            if (f.links != null && f.links.size() > 0) {
                for (TagItem ti: (LinkedList<TagItem>)f.links) {
                    if (!TextUtils.isEmpty(ti.url)) {
                        // The cache key is the MD5 of the link URL, and name is overwritten with
                        // the local path of that cached entry.
                        HttpResponse2 entry = CacheManager.findEntry(Codec.md5(ti.url), false);
                        ti.name = entry.getPath();
                    }
                }
            }
        }
        AdCache.saveAds(RequestManager.getInstance().getContext(), requestUrl, groups);
    }
    
    @Override
    protected void onSuccess(int mode, Object data) {
        
    }

    @Override
    public void handleError(int code, int mode, int pos, Object result) {
        finished = true;
    }

    @Override
    protected void onFailure(int mode, Object data) {
        if (groups == null) {
            return;
        }
        if (groups.size() == 0) {
            AdCache.saveAds(RequestManager.getInstance().getContext(), requestUrl, groups);
        } else {
            for (Feed f: (List<Feed>)groups) {
                if (f.links != null && f.links.size() > 0) {
                    for (TagItem ti: (LinkedList<TagItem>)f.links) {
                        if (!TextUtils.isEmpty(ti.url)) {
                            // addTask makes each image download a subtask of this composite, which
                            // keeps hasNoTasks false in handleResult until they are done.
                            PendingTask task = (PendingTask)ImageTask.fromUrlAt(ti.url, 0, false);
                            addTask(task);
                        }
                    }
                }
            }
        }
    }
}
