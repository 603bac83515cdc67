/*
 * Binds and posts to the Sohu weibo account through the shared ApiClient, with buildUrl resolving
 * every relative path against the Sohu host. login sets the client's parameters from the consumer
 * pair and submits an OAuthSession of type 4; publish submits a StatusUpdateTransaction of the
 * same type. register, shareMessage and share go straight through to login or publish, and each
 * returns whatever submit returns.
 */
package com.netease.qq.auth;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;
import com.netease.oauth.StatusUpdateTransaction;
import com.netease.qqweibo.oauth.OAuthSession;

/**
 * The Sohu weibo account (type 4): OAuth 1 binding through OAuthSession and posts through
 * oauth.StatusUpdateTransaction.
 */
public class SohuAccountManager extends ApiClient {
    public static final String CONSUMER_KEY = "YOUR_SOHU_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_SOHU_CONSUMER_SECRET";

    private static final String BASE_URL = "http://api.t.sohu.com";

    private static SohuAccountManager instance;

    public SohuAccountManager() {
        super(CONSUMER_KEY, CONSUMER_SECRET);
    }

    /**
     * Creates the shared instance on first use; because the method is synchronized, two threads
     * calling at once get the same object.
     */
    public static synchronized SohuAccountManager getInstance() {
        if (instance == null) {
            instance = new SohuAccountManager();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        return BASE_URL + path;
    }

    public int login(TaskListener callback) {
        // Sets the client's parameters from the consumer key and secret before the session's first
        // step runs.
        initParams(CONSUMER_KEY, CONSUMER_SECRET);
        // The four paths are the request-token, authorize, access-token and user-info steps, which
        // OAuthSession runs in that order.
        return submit(new OAuthSession(this, 4, "/oauth/request_token", "/oauth/authorize",
                "/oauth/access_token", "/account/verify_credentials.json"), callback);
    }

    public int register(TaskListener callback) {
        return login(callback);
    }

    public int publish(String account, String content, String imagePath, TaskListener callback) {
        return submit(StatusUpdateTransaction.create(this, 4, content, imagePath), callback);
    }

    public int shareMessage(String account, String content, String imagePath,
            TaskListener callback) {
        return publish(account, content, imagePath, callback);
    }

    public int share(String account, String content, String imagePath, TaskListener callback) {
        return publish(account, content, imagePath, callback);
    }
}
