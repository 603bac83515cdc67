/*
 * Binds a Sina weibo account and posts to it, building each URL from the service root plus a path.
 * login resets the credentials and submits a WeiboLoginTransaction. publish submits a type-3
 * StatusUpdateTransaction with the text, an optional picture and coordinates, and the transaction
 * chooses between the update and upload paths. Failed posts come back through parseResponse,
 * because the transaction's onFailure calls it on this client, so a rejected token clears the
 * stored account.
 */
package com.netease.weibo.auth;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;
import com.netease.note.core.ApiResult;
import com.netease.pris.storage.WeiboAccountStore;

/**
 * The Sina weibo account (type 3): OAuth 2 binding through WeiboLoginTransaction and posts
 * through StatusUpdateTransaction.
 */
public class SinaAccountManager extends ApiClient {
    public static final String CLIENT_ID = "YOUR_SINA_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_SINA_CLIENT_SECRET";

    private static final String BASE_URL = "http://api.weibo.com";

    private static SinaAccountManager instance;

    public SinaAccountManager() {
        super(CLIENT_ID, CLIENT_SECRET);
    }

    public static synchronized SinaAccountManager getInstance() {
        if (instance == null) {
            instance = new SinaAccountManager();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        return BASE_URL + path;
    }

    public int login(TaskListener callback) {
        initParams(CLIENT_ID, CLIENT_SECRET);
        return submit(new WeiboLoginTransaction(), callback);
    }

    public int register(TaskListener callback) {
        return login(callback);
    }

    /** Posts content, with the image at imagePath if there is one, to the bound account. */
    public int publish(String account, String content, String imagePath, String latitude,
            String longitude, TaskListener callback) {
        // The account argument is unused because the transaction loads the current type-3 account
        // and its token when it runs. Latitude and longitude are sent only if both are non-null.
        return submit(StatusUpdateTransaction.create(this, 3, "/2/statuses/update.json",
                "/2/statuses/upload.json", content, imagePath, latitude, longitude), callback);
    }

    public int shareMessage(String account, String content, String imagePath, String latitude,
            String longitude, TaskListener callback) {
        return publish(account, content, imagePath, latitude, longitude, callback);
    }

    public int share(String account, String content, String imagePath, String latitude,
            String longitude, TaskListener callback) {
        return publish(account, content, imagePath, latitude, longitude, callback);
    }

    /** Reads the service's error reply; a token it no longer takes marks the account invalid. */
    @Override
    public ApiResult parseResponse(int status, String body) {
        ApiResult result = super.parseResponse(status, body);
        // The null check has to come first because a switch on a null String throws
        // NullPointerException.
        if (result.errorCode != null) {
            switch (result.errorCode) {
                case "21314":
                case "21315":
                case "21316":
                case "21317":
                case "21327":
                case "21332":
                    // Only the listed codes invalidate the account. Every other error, and the
                    // result itself, passes through unchanged.
                    WeiboAccountStore.invalidateAccount(3);
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
