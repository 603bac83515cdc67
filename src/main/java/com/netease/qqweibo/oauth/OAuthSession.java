/*
 * Runs an OAuth 1 login as a task that is resubmitted once per step. doWork builds the request for
 * the current step. onSuccess parses the reply and moves step forward, or sets it to STEP_DONE on
 * failure. onComplete resubmits the task until the step reaches STEP_DONE. Each step is reported
 * to listeners through notifySuccess with a RequestInfo whose retry count holds the step number.
 * The authorize step sends no request and stays registered, so RetryCallback can resume the
 * session with the verifier.
 */
package com.netease.qqweibo.oauth;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.note.core.ApiClient;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.pris.util.StringUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * An OAuth 1 login (QQ weibo, and Sohu and Douban with their paths), one step per run: 1 request
 * token, 2 authorize page (resumed by RetryCallback with the verifier), 3 access token,
 * 4 user info, 5 done or failed.
 */
public class OAuthSession extends BaseTransaction {
    private static final String CALLBACK_URL = "prisblog://oauth_callback";

    private static final int STEP_REQUEST_TOKEN = 1;
    private static final int STEP_AUTHORIZE = 2;
    private static final int STEP_ACCESS_TOKEN = 3;
    private static final int STEP_USER_INFO = 4;
    private static final int STEP_DONE = 5;

    /**
     * Package-visible so that code in this package, such as RetryCallback, can move the session
     * past the authorize step.
     */
    int step = STEP_REQUEST_TOKEN;

    /** The verifier the authorize page returned. */
    String verifier;

    private final ApiClient client;
    private final int type;
    private final String requestTokenPath;
    private final String authorizePath;
    private final String accessTokenPath;
    private final String userInfoPath;

    /**
     * The default session is QQ weibo: type 2 on QqService with its cgi-bin paths.
     */
    public OAuthSession() {
        this(QqService.getInstance(), 2, "/cgi-bin/request_token", "/cgi-bin/authorize",
                "/cgi-bin/access_token", "/api/user/info");
    }

    public OAuthSession(ApiClient client, int type, String requestTokenPath, String authorizePath,
            String accessTokenPath, String userInfoPath) {
        super(4096);
        this.client = client;
        this.type = type;
        this.requestTokenPath = requestTokenPath;
        this.authorizePath = authorizePath;
        this.accessTokenPath = accessTokenPath;
        this.userInfoPath = userInfoPath;
    }

    /**
     * Progress goes out as a success with code 0, and the step number rides in the retry count,
     * because RequestInfo has no field of its own for it.
     */
    private void report(int step) {
        RequestInfo info = new RequestInfo(type);
        info.setRetryCount(step);
        notifySuccess(0, info);
    }

    private HttpRequest requestToken() {
        report(STEP_REQUEST_TOKEN);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("oauth_callback", CALLBACK_URL);
        return client.getParams().createRequest(HttpMethod.GET,
                client.buildUrl(requestTokenPath), params);
    }

    private HttpRequest authorize() {
        // The authorize URL carries the request token that the client stored after step 1, so this
        // step must come after a successful request-token reply.
        String url = client.buildUrl(authorizePath) + "?oauth_token="
                + client.getParams().token;
        RequestInfo info = new RequestInfo(type);
        info.setCallback(new RetryCallback(this, info, url, CALLBACK_URL));
        info.setRetryCount(STEP_AUTHORIZE);
        notifySuccess(0, info);
        // No request: RetryCallback resumes the session at the next step.
        return null;
    }

    private HttpRequest accessToken() {
        report(STEP_ACCESS_TOKEN);
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (verifier != null) {
            params.put("oauth_verifier", verifier);
        }
        return client.getParams().createRequest(HttpMethod.GET,
                client.buildUrl(accessTokenPath), params);
    }

    private HttpRequest userInfo() {
        report(STEP_USER_INFO);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("format", "json");
        return client.getParams().createRequest(HttpMethod.GET,
                client.buildUrl(userInfoPath), params);
    }

    @Override
    public void doWork() {
        HttpRequest request = null;
        switch (step) {
            case STEP_REQUEST_TOKEN:
                request = requestToken();
                break;
            case STEP_AUTHORIZE:
                request = authorize();
                break;
            case STEP_ACCESS_TOKEN:
                request = accessToken();
                break;
            case STEP_USER_INFO:
                request = userInfo();
                break;
        }
        // A built request goes to the HTTP layer unless the task is cancelled. Otherwise the task
        // leaves the manager, except at the authorize step, where it has to stay registered for
        // RetryCallback to resume it. STEP_DONE has no case, so it ends up here with a null
        // request and is removed.
        if (!isCancelled() && request != null) {
            notifyResult(request);
        } else if (step != STEP_AUTHORIZE) {
            removeFromManager();
        }
    }

    private void fail(String message) {
        step = STEP_DONE;
        notifyFailure(-1, new ApiResult(type, -1, null, message));
    }

    @Override
    public void onSuccess(String body) {
        switch (step) {
            case STEP_REQUEST_TOKEN:
            case STEP_ACCESS_TOKEN:
                // step is advanced before parsing, so a good request-token reply leads to
                // authorize and a good access-token reply leads to user info.
                step++;
                // "oauth_token=abc&oauth_token_secret=xyz&..."
                String oauthToken = null;
                String oauthSecret = null;
                for (String pair : (body == null ? "" : body).split("&")) {
                    // "oauth_token_secret=abc" does not start with "oauth_token=", because the
                    // twelfth character differs, so the two checks never catch each other's pair;
                    // "oauth_token=abc&oauth_token_secret=xyz" gives the token abc and the secret
                    // xyz.
                    if (pair.startsWith("oauth_token=")) {
                        oauthToken = pair.substring("oauth_token=".length());
                    } else if (pair.startsWith("oauth_token_secret=")) {
                        oauthSecret = pair.substring("oauth_token_secret=".length());
                    }
                }
                // A reply without a token ends the session; without this check, the next step
                // would run with no token.
                if (StringUtils.isEmpty(oauthToken)) {
                    fail(ApiResult.describeCode(-1));
                } else {
                    // The new token and secret replace the client's parameters, and later requests
                    // in this session are built from them.
                    client.addParam(oauthToken, oauthSecret);
                }
                break;
            case STEP_USER_INFO:
                step = STEP_DONE;
                try {
                    // QQ weibo wraps the user in "data" (name, nick, head); the others answer
                    // with id, screen_name, name and profile_image_url.
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.optJSONObject("data");
                    RequestInfo info = new RequestInfo(type);
                    if (data != null) {
                        info.setUrl(data.optString("name"));
                        info.setAuthor(data.optString("name"));
                        info.setTitle(data.optString("nick", info.getAuthor()));
                        String head = data.optString("head");
                        info.setPath(StringUtils.isEmpty(head) ? "" : head + "/100");
                        info.setSummary("http://t.qq.com/" + info.getAuthor());
                    } else {
                        info.setUrl(json.optString("id"));
                        info.setAuthor(json.optString("screen_name", json.optString("name")));
                        info.setTitle(json.optString("name", info.getAuthor()));
                        info.setPath(json.optString("profile_image_url"));
                        info.setSummary(json.optString("url"));
                    }
                    // A user with no title counts as a failed login, even though the HTTP call
                    // itself succeeded.
                    if (StringUtils.isEmpty(info.getTitle())) {
                        fail(ApiResult.describeCode(-1));
                        break;
                    }
                    // The access token and secret travel in the content and digest fields of the
                    // account info.
                    info.setContent(client.getParams().token);
                    info.setDigest(client.getParams().tokenSecret);
                    setAccountInfo(info);
                    notifySuccess(0, info);
                } catch (Exception e) {
                    e.printStackTrace();
                    fail(ApiResult.describeCode(-1));
                }
                break;
        }
    }

    @Override
    public void onFailure(int status, String body) {
        step = STEP_DONE;
        // Any HTTP failure ends the session at STEP_DONE, and the client turns the status and body
        // into the ApiResult that listeners receive.
        ApiResult result = client.parseResponse(status, body);
        notifyFailure(result.httpStatus, result);
    }

    @Override
    protected void onComplete(int code, Object data) {
        // Resubmitting the same object runs doWork again for the step that onSuccess just set;
        // only STEP_DONE ends the cycle.
        if (step != STEP_DONE) {
            getTaskManager().submit(this);
        } else {
            removeFromManager();
        }
    }
}
