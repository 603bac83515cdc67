/*
 * Binds the type 1 account and posts to it through one lazily created shared instance that holds
 * the consumer key and secret. login, which register calls, resets them and queues a login
 * transaction. publish, which shareMessage and share call, queues a status update for account type
 * 1. Each returns the request id from submit.
 */
package com.netease.oauth;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;
import com.netease.note.core.ApiResult;
import com.netease.pris.storage.WeiboAccountStore;

/**
 * The NetEase weibo account (type 1): OAuth 1 binding through OAuthLoginTransaction and posts
 * through StatusUpdateTransaction.
 */
public class NeteaseAccountManager extends ApiClient {
    public static final String CONSUMER_KEY = "YOUR_NETEASE_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_NETEASE_CONSUMER_SECRET";

    private static final String BASE_URL = "http://api.t.163.com";

    private static NeteaseAccountManager instance;

    public NeteaseAccountManager() {
        super(CONSUMER_KEY, CONSUMER_SECRET);
    }

    public static synchronized NeteaseAccountManager getInstance() {
        if (instance == null) {
            instance = new NeteaseAccountManager();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        return BASE_URL + path;
    }

    public int login(TaskListener callback) {
        // The new OAuthRequest holds only the consumer key and secret, so a token from an earlier
        // binding is dropped before the login starts.
        initParams(CONSUMER_KEY, CONSUMER_SECRET);
        return submit(new OAuthLoginTransaction(), callback);
    }

    public int register(TaskListener callback) {
        return login(callback);
    }

    /** Posts content, with the image at imagePath if there is one, to the bound account. */
    public int publish(String account, String content, String imagePath, String latitude,
            String longitude, String replyId, TaskListener callback) {
        // The transaction signs with the stored type 1 account's token; with an empty imagePath it
        // starts at the update step and uploads nothing.
        return submit(StatusUpdateTransaction.create(this, 1, content, imagePath), callback);
    }

    public int shareMessage(String account, String content, String imagePath, String latitude,
            String longitude, String replyId, TaskListener callback) {
        return publish(account, content, imagePath, latitude, longitude, replyId, callback);
    }

    public int share(String account, String content, String imagePath, String latitude,
            String longitude, String replyId, TaskListener callback) {
        return publish(account, content, imagePath, latitude, longitude, replyId, callback);
    }

    /** Reads the service's error reply; a 401 marks the stored account invalid. */
    @Override
    public ApiResult parseResponse(int status, String body) {
        // A 401 invalidates the stored type 1 account before the reply is parsed; the result
        // itself is built the same way as for other services.
        if (status == 401) {
            WeiboAccountStore.invalidateAccount(1);
        }
        return super.parseResponse(status, body);
    }
}
