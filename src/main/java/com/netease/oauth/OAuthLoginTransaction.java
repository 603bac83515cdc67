/*
 * Drives an OAuth login as a sequence of numbered steps held in step, with one exchange per doWork
 * call. doWork builds the request for the current step, onSuccess parses the reply and advances
 * step, and onComplete resubmits the transaction to the task manager so the next doWork runs.
 * Tokens from steps 1 and 3 go into the NeteaseAccountManager singleton, whose params build every
 * later request and the authorize URL. Step 2 sends no request: it hands the authorize URL out
 * through notifySuccess and waits for AuthorizeCallback to advance step and resubmit.
 */
package com.netease.oauth;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.logging.Logger;
import com.netease.pris.util.StringUtils;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.util.BytesEncoder;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the OAuth login as a step machine: 1 request token, 2 authorize in a page, 3 access token,
 * 4 verify the user, 5 done or failed. Each doWork() handles the current step.
 */
public class OAuthLoginTransaction extends BaseTransaction {
    private static final String ACCESS_TOKEN_PATH = "/oauth/access_token";
    private static final String AUTHENTICATE_PATH = "/oauth/authenticate";
    private static final int STATE_AUTHORIZE = 2;
    private static final int STATE_FAILED = 5;
    private static final int STATE_IDLE = 1;
    private static final int STATE_REQUEST_ACCESS = 3;
    private static final int STATE_VERIFY_USER = 4;
    private static final String REQUEST_TOKEN_PATH = "/oauth/request_token";
    private static final String VERIFY_CREDENTIALS_PATH = "/account/verify_credentials.json";
    /**
     * Set by AuthorizeCallback from the authorize response and sent as oauth_verifier in step 3;
     * when null, no verifier is sent.
     */
    String verifier;
    /**
     * Current step, 1 to 5; only onSuccess and AuthorizeCallback advance it, and a token reply
     * that fails to parse forces it to 5.
     */
    int step = STATE_IDLE;

    public OAuthLoginTransaction() {
        super(4096);
    }

    /**
     * Maps the verify-credentials JSON onto a RequestInfo: id to url, name to title, screen_name
     * to author, profile_image_url to path, and a profile link built from the screen name to
     * summary. Returns null when the JSON cannot be read or when name and screen name are both
     * empty.
     */
    private RequestInfo parseUser(String body) {
        RequestInfo requestInfo = new RequestInfo(1);
        try {
            JSONObject json = new JSONObject(body);
            requestInfo.setUrl(BytesEncoder.decode(json.optString("id")));
            requestInfo.setTitle(BytesEncoder.decode(json.optString("name")));
            requestInfo.setAuthor(BytesEncoder.decode(json.optString("screen_name")));
            requestInfo.setPath(BytesEncoder.decode(json.optString("profile_image_url")));
            requestInfo.setSummary("http://t.163.com/" + requestInfo.getAuthor());
            // Fall back to the screen name when no display name is given
            if (StringUtils.isEmpty(requestInfo.getTitle())) {
                requestInfo.setTitle(requestInfo.getAuthor());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestInfo = null;
        }
        // A null from the catch or a non-empty title passes through, so only an empty title after
        // the fallback yields null.
        if (requestInfo == null || !StringUtils.isEmpty(requestInfo.getTitle())) {
            return requestInfo;
        }
        return null;
    }

    /**
     * Step 1: reports a RequestInfo with retry count 1, then builds a GET to the request-token
     * path through the shared params.
     */
    private HttpRequest requestToken() {
        RequestInfo requestInfo = new RequestInfo(1);
        requestInfo.setRetryCount(1);
        notifySuccess(0, requestInfo);
        String url = NeteaseAccountManager.getInstance().buildUrl(REQUEST_TOKEN_PATH);
        return NeteaseAccountManager.getInstance().getParams().createRequest(HttpMethod.GET, url, null);
    }

    /**
     * Step 3: same pattern with retry count 3, adding oauth_verifier only when the authorize
     * response supplied one.
     */
    private HttpRequest requestAccessToken(String verifier) {
        RequestInfo requestInfo = new RequestInfo(1);
        requestInfo.setRetryCount(3);
        notifySuccess(0, requestInfo);
        Hashtable hashtable = new Hashtable();
        if (verifier != null) {
            hashtable.put("oauth_verifier", verifier);
        }
        String url = NeteaseAccountManager.getInstance().buildUrl(ACCESS_TOKEN_PATH);
        return NeteaseAccountManager.getInstance().getParams().createRequest(HttpMethod.GET, url, hashtable);
    }

    private HttpRequest authorize() {
        String url = NeteaseAccountManager.getInstance().buildUrl(AUTHENTICATE_PATH);
        StringBuffer stringBuffer = new StringBuffer(url);
        stringBuffer.append("?").append("oauth_token").append("=").append(NeteaseAccountManager.getInstance().getParams().token).append("&");
        stringBuffer.append("oauth_callback").append("=").append("prisblog://oauth_callback").append("&client_type=mobile");
        RequestInfo requestInfo = new RequestInfo(1);
        requestInfo.setCallback(new AuthorizeCallback(this, requestInfo, stringBuffer.toString(), "prisblog://oauth_callback"));
        requestInfo.setRetryCount(2);
        notifySuccess(0, requestInfo);
        return null;
    }

    @Override
    public void doWork() {
        HttpRequest request;
        Logger.e("LoninTransaction", "" + this.step);
        switch (this.step) {
            case STATE_IDLE /*1*/:
                request = requestToken();
                break;
            case STATE_AUTHORIZE /*2*/:
                request = authorize();
                break;
            case STATE_REQUEST_ACCESS /*3*/:
                request = requestAccessToken(this.verifier);
                break;
            case STATE_VERIFY_USER /*4*/:
                request = verifyCredentials();
                break;
            default:
                request = null;
                break;
        }
        // At step 2 the transaction stays registered even when cancelled or given its null
        // request, so AuthorizeCallback can resume it; at any other step either case removes it.
        if (isCancelled() || request == null) {
            if (this.step != 2) {
                removeFromManager();
            }
        } else {
            notifyResult(request);
        }
    }

    @Override
    public void onFailure(int httpStatus, String msg) {
        // Converts the status and body into an ApiResult and reports it under that result's type.
        ApiResult nError = NeteaseAccountManager.getInstance().parseResponse(httpStatus, msg);
        notifyFailure(nError.type, nError);
    }

    @Override
    public void onSuccess(String body) {
        Logger.e("LoninTransaction", "" + this.step);
        RequestInfo user;
        switch (this.step) {
            case STATE_IDLE /*1*/:
            case STATE_REQUEST_ACCESS /*3*/:
                // Advancing before parsing means onComplete runs step 2 or 4 next; a parse error
                // overrides this with 5.
                this.step++;
                try {
                    Vector parts = BytesEncoder.split(body, "&");
                    String secret = null;
                    String token = null;
                    // Replies look like oauth_token=T&oauth_token_secret=S; length plus one skips
                    // the '=', so oauth_token=abc gives substring(12), which is abc. The token
                    // test includes the '=' so secret parts never match it.
                    for (int i = 0; i < parts.size(); i++) {
                        String part = (String) parts.elementAt(i);
                        if (part.startsWith("oauth_token_secret")) {
                            secret = part.substring("oauth_token_secret".length() + 1);
                        } else if (part.startsWith("oauth_token=")) {
                            token = part.substring("oauth_token".length() + 1);
                        }
                    }
                    // A key missing from the reply is passed on as null.
                    NeteaseAccountManager.getInstance().addParam(token, secret);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(-1, new ApiResult(1, -1, null, null));
                    // Step 5 makes onComplete remove the transaction instead of resubmitting.
                    this.step = STATE_FAILED;
                    return;
                }
            case STATE_VERIFY_USER /*4*/:
                // Step 5 is reached whether or not the user parses, so onComplete removes the
                // transaction after either outcome.
                this.step++;
                user = parseUser(body);
                if (user != null) {
                    Logger.e("LoninTransaction", user.getTitle() + "|" + user.getAuthor() + "|" + user.getPath());
                    // Content and digest carry the access token and secret from step 3 alongside
                    // the profile.
                    user.setContent(NeteaseAccountManager.getInstance().getParams().token);
                    user.setDigest(NeteaseAccountManager.getInstance().getParams().tokenSecret);
                    setAccountInfo(user);
                    notifySuccess(0, user);
                    return;
                }
                notifyFailure(-1, new ApiResult(1, -1, null, null));
                return;
            default:
                return;
        }
    }

    /**
     * Step 4: reports a RequestInfo with retry count 4, then builds a GET to the
     * verify-credentials path.
     */
    public HttpRequest verifyCredentials() {
        RequestInfo requestInfo = new RequestInfo(1);
        requestInfo.setRetryCount(STATE_VERIFY_USER);
        notifySuccess(0, requestInfo);
        String url = NeteaseAccountManager.getInstance().buildUrl(VERIFY_CREDENTIALS_PATH);
        return NeteaseAccountManager.getInstance().getParams().createRequest(HttpMethod.GET, url, null);
    }

    // Continues with the next step unless the login has failed
    @Override
    protected void onComplete(int httpStatus, Object obj) {
        // Step 5 also follows a successful verification, so success and failure both end here by
        // leaving the manager; any other step runs doWork again for the step onSuccess just set.
        super.onComplete(httpStatus, obj);
        if (this.step != STATE_FAILED) {
            getTaskManager().submit(this);
        } else {
            removeFromManager();
        }
    }
}
