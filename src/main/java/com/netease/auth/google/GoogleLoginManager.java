/*
 * Binds the Google reader account through an OAuth 2 code flow. login resets the client parameters
 * and submits an OAuth2Session built with this client and the service paths, and getInstance
 * shares one client across callers.
 */
package com.netease.auth.google;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;
import com.netease.oauth.OAuth2Session;

/**
 * The Google reader account (type -2): OAuth 2 binding (a code comes back in the redirect)
 * through OAuth2Session.
 */
public class GoogleLoginManager extends ApiClient {
    public static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";

    /**
     * buildUrl joins this base with relative paths such as "/o/oauth2/token".
     */
    private static final String BASE_URL = "http://accounts.google.com";

    private static GoogleLoginManager instance;

    public GoogleLoginManager() {
        super(CLIENT_ID, CLIENT_SECRET);
    }

    /**
     * Synchronized, so two first callers on different threads cannot each create a client.
     */
    public static synchronized GoogleLoginManager getInstance() {
        if (instance == null) {
            instance = new GoogleLoginManager();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        return BASE_URL + path;
    }

    public int login(TaskListener callback) {
        // Sets the id and secret again on each login, before the session is submitted.
        initParams(CLIENT_ID, CLIENT_SECRET);
        // Account type -2, response type "code", then the redirect address and the authorize,
        // token and user-info paths.
        return submit(new OAuth2Session(this, -2, "code", "http://reader.example/redirect_uri",
                "/o/oauth2/auth", "/o/oauth2/token", "/oauth2/v1/userinfo"), callback);
    }
}
