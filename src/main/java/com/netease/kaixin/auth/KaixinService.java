package com.netease.kaixin.auth;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;
import com.netease.oauth.OAuth2Session;
import com.netease.weibo.auth.StatusUpdateTransaction;

/**
 * The Kaixin account (type 7): OAuth 2 binding (a code comes back in the redirect) through
 * OAuth2Session and records posted through weibo.auth.StatusUpdateTransaction.
 */
public class KaixinService extends ApiClient {
    public static final String CLIENT_ID = "YOUR_KAIXIN_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_KAIXIN_CLIENT_SECRET";

    private static final String BASE_URL = "http://api.kaixin001.com";

    private static KaixinService instance;

    public KaixinService() {
        super(CLIENT_ID, CLIENT_SECRET);
    }

    public static synchronized KaixinService getInstance() {
        if (instance == null) {
            instance = new KaixinService();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        return BASE_URL + path;
    }

    public int login(TaskListener callback) {
        initParams(CLIENT_ID, CLIENT_SECRET);
        return submit(new OAuth2Session(this, 7, "code", "http://reader.example/redirect_uri",
                "/oauth2/authorize", "/oauth2/access_token", "/users/me.json"), callback);
    }

    /**
     * Posts a record with content and the picture at imagePath; the other fields (a link, its
     * title and the like) are not sent by any caller.
     */
    public int publish(String account, String content, String linkUrl, String linkTitle,
            String linkSummary, String linkImage, String latitude, String longitude,
            String imagePath, String source, TaskListener callback) {
        return submit(StatusUpdateTransaction.create(this, 7, "/records/add.json",
                "/records/add.json", content, imagePath, latitude, longitude), callback);
    }
}
