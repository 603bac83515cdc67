/*
 * Binds a Douban account over OAuth and posts status updates by submitting tasks through the
 * inherited ApiClient machinery. login first reinstalls the consumer key and secret with
 * initParams, then submits an OAuthSession that holds four API paths, which buildUrl later
 * resolves against the API base. register runs login, and share and shareMessage both run publish,
 * so every entry point returns the int that submit gives back.
 */
package com.netease.oauth.callback;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;
import com.netease.oauth.StatusUpdateTransaction;
import com.netease.qqweibo.oauth.OAuthSession;

/**
 * The Douban account (type 6): OAuth 1 binding through OAuthSession and posts through
 * oauth.StatusUpdateTransaction.
 */
public class DoubanAccountManager extends ApiClient {
    public static final String CONSUMER_KEY = "YOUR_DOUBAN_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_DOUBAN_CONSUMER_SECRET";

    private static final String BASE_URL = "http://api.douban.com";

    private static DoubanAccountManager instance;

    public DoubanAccountManager() {
        super(CONSUMER_KEY, CONSUMER_SECRET);
    }

    public static synchronized DoubanAccountManager getInstance() {
        if (instance == null) {
            instance = new DoubanAccountManager();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        // Plain concatenation with no separator added, so each path must carry its own leading
        // slash, as the four OAuth paths in login do.
        return BASE_URL + path;
    }

    public int login(TaskListener callback) {
        initParams(CONSUMER_KEY, CONSUMER_SECRET);
        return submit(new OAuthSession(this, 6, "/oauth/request_token", "/oauth/authorize",
                "/oauth/access_token", "/account/verify_credentials.json"), callback);
    }

    public int register(TaskListener callback) {
        return login(callback);
    }

    public int publish(String account, String content, String imagePath, TaskListener callback) {
        return submit(StatusUpdateTransaction.create(this, 6, content, imagePath), callback);
    }

    public int shareMessage(String account, String content, String imagePath,
            TaskListener callback) {
        return publish(account, content, imagePath, callback);
    }

    public int share(String account, String content, String imagePath, TaskListener callback) {
        return publish(account, content, imagePath, callback);
    }
}
