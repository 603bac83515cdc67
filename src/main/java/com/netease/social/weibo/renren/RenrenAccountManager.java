/*
 * Binds a Renren account and posts to it, building every request URL by prefixing the service root
 * in buildUrl. login resets the client's credentials to the class constants and submits an
 * OAuth2Session that is given the authorize, token and user paths. publish and its aliases submit
 * a type-5 StatusUpdateTransaction, which loads the stored token itself when it runs.
 */
package com.netease.social.weibo.renren;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;
import com.netease.oauth.OAuth2Session;
import com.netease.weibo.auth.StatusUpdateTransaction;

/**
 * The Renren account (type 5): OAuth 2 binding (the token comes back in the redirect) through
 * OAuth2Session and posts through weibo.auth.StatusUpdateTransaction.
 */
public class RenrenAccountManager extends ApiClient {
    public static final String CLIENT_ID = "YOUR_RENREN_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_RENREN_CLIENT_SECRET";

    private static final String BASE_URL = "http://graph.renren.com";

    private static RenrenAccountManager instance;

    public RenrenAccountManager() {
        super(CLIENT_ID, CLIENT_SECRET);
    }

    public static synchronized RenrenAccountManager getInstance() {
        if (instance == null) {
            instance = new RenrenAccountManager();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        return BASE_URL + path;
    }

    public int login(TaskListener callback) {
        initParams(CLIENT_ID, CLIENT_SECRET);
        return submit(new OAuth2Session(this, 5, "token",
                "http://graph.renren.com/oauth/login_success.html", "/oauth/authorize",
                "/oauth/token", "/v2/user/login/get"), callback);
    }

    /**
     * register has no separate flow and runs the same binding as login.
     */
    public int register(TaskListener callback) {
        return login(callback);
    }

    public int publish(String account, String content, String imagePath, TaskListener callback) {
        // No coordinates are passed, so a Renren post never carries lat or long parts. The account
        // argument is unused because the transaction loads the current type-5 account.
        return submit(StatusUpdateTransaction.create(this, 5, "/v2/status/put", "/v2/photo/upload",
                content, imagePath, null, null), callback);
    }

    public int shareMessage(String account, String content, String imagePath,
            TaskListener callback) {
        return publish(account, content, imagePath, callback);
    }

    public int share(String account, String content, String imagePath, TaskListener callback) {
        return publish(account, content, imagePath, callback);
    }
}
