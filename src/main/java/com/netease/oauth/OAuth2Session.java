/*
 * Drives an OAuth 2 binding as a state machine over step. Each doWork builds the request for the
 * current step, the reply handlers parse it and advance step, and onComplete resubmits this same
 * object to its TaskManager until step reaches STEP_DONE. The authorize step sends no request; it
 * hands the screen a RequestInfo with step 2 and a RequestCallback, and the callback resubmits the
 * session once the redirect arrives. The token is kept in the client's OAuthRequest and copied
 * into the bound account, which setAccountInfo stores before the final RequestInfo is reported.
 */
package com.netease.oauth;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.note.core.ApiClient;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;
import com.netease.pris.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * An OAuth 2 login (Renren, Kaixin, Google), one step per run: 1 the authorize page, whose
 * redirect to redirectUri brings back an access token or a code, 2 the code traded for an access
 * token, 3 the user, 4 done or failed.
 */
public class OAuth2Session extends BaseTransaction {
    private static final int STEP_AUTHORIZE = 1;
    private static final int STEP_ACCESS_TOKEN = 2;
    private static final int STEP_USER_INFO = 3;
    private static final int STEP_DONE = 4;

    private final ApiClient client;
    private final int type;
    private final String responseType;
    private final String redirectUri;
    private final String authorizePath;
    private final String accessTokenPath;
    private final String userInfoPath;

    /**
     * step and code are package-private, and both the redirect callback and the reply handlers
     * change them.
     */
    int step = STEP_AUTHORIZE;
    String code;

    /** responseType "token" gets the token from the redirect, "code" trades the code for it. */
    public OAuth2Session(ApiClient client, int type, String responseType, String redirectUri,
            String authorizePath, String accessTokenPath, String userInfoPath) {
        super(4096);
        this.client = client;
        this.type = type;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.authorizePath = authorizePath;
        this.accessTokenPath = accessTokenPath;
        this.userInfoPath = userInfoPath;
    }

    /**
     * Sends the screen a progress RequestInfo whose retryCount carries the given step number.
     */
    private void report(int step) {
        RequestInfo info = new RequestInfo(type);
        info.setRetryCount(step);
        notifySuccess(0, info);
    }

    private HttpRequest authorize() {
        // With responseType code the redirect brings a code and step becomes 2; with responseType
        // token it brings the token itself and step jumps to 3, skipping the exchange.
        String url = client.buildUrl(authorizePath) + "?client_id="
                + client.getParams().consumerKey + "&redirect_uri=" + redirectUri
                + "&response_type=" + responseType + "&display=mobile";
        RequestInfo info = new RequestInfo(type);
        info.setCallback(new RequestCallback(info, url, redirectUri) {
            @Override
            public void onResponse(String token, String codeOrVerifier, String extra) {
                // A callback that arrives after the session has moved past step 1, such as a
                // second redirect, ends the session instead of restarting it.
                if (step != STEP_AUTHORIZE) {
                    removeFromManager();
                    return;
                }
                if (token != null) {
                    client.addParam(token, null);
                    step = STEP_USER_INFO;
                } else {
                    code = codeOrVerifier;
                    step = STEP_ACCESS_TOKEN;
                }
                // This resubmit is what resumes the login; doWork does not remove the session at
                // step 1, so the session stays with its manager until this point.
                getTaskManager().submit(OAuth2Session.this);
            }
        });
        info.setRetryCount(2);
        notifySuccess(0, info);
        // No request: the callback resumes the login.
        return null;
    }

    private HttpRequest accessToken() {
        report(3);
        HttpRequest request = new HttpRequest(client.buildUrl(accessTokenPath), HttpMethod.POST);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("client_id", client.getParams().consumerKey));
        params.add(new BasicNameValuePair("client_secret", client.getParams().consumerSecret));
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new BasicNameValuePair("redirect_uri", redirectUri));
        params.add(new BasicNameValuePair("code", code));
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return request;
    }

    private HttpRequest userInfo() {
        report(4);
        return new HttpRequest(client.buildUrl(userInfoPath) + "?access_token="
                + client.getParams().token, HttpMethod.GET);
    }

    @Override
    public void doWork() {
        HttpRequest request = null;
        switch (step) {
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
        // At step 1 a null request is expected, so the session is kept for the callback; at any
        // other step a null request or a cancellation removes it.
        if (!isCancelled() && request != null) {
            notifyResult(request);
        } else if (step != STEP_AUTHORIZE) {
            removeFromManager();
        }
    }

    /**
     * Setting STEP_DONE first makes onComplete remove the session rather than resubmit it.
     */
    private void fail() {
        step = STEP_DONE;
        notifyFailure(-1, new ApiResult(type, -1, null, ApiResult.describeCode(-1)));
    }

    @Override
    public void onSuccess(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (step == STEP_ACCESS_TOKEN) {
                // optString returns an empty string when access_token is absent, which counts as a
                // failure.
                String token = json.optString("access_token");
                if (StringUtils.isEmpty(token)) {
                    fail();
                } else {
                    client.addParam(token, null);
                    step = STEP_USER_INFO;
                }
            } else if (step == STEP_USER_INFO) {
                step = STEP_DONE;
                RequestInfo info = new RequestInfo(type);
                // Each value falls back to another key: screen_name or name for the author, name
                // or the author for the title, profile_image_url or avatar for the portrait.
                info.setUrl(json.optString("id"));
                info.setAuthor(json.optString("screen_name", json.optString("name")));
                info.setTitle(json.optString("name", info.getAuthor()));
                info.setPath(json.optString("profile_image_url", json.optString("avatar")));
                info.setSummary(json.optString("url"));
                // A reply that yields no name is treated as a failed login.
                if (StringUtils.isEmpty(info.getTitle())) {
                    fail();
                    return;
                }
                // The stored token is the one the client now holds, taken from the redirect or
                // from the exchange.
                info.setContent(client.getParams().token);
                setAccountInfo(info);
                notifySuccess(0, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse error, such as a body that is not JSON, ends the login with code -1.
            fail();
        }
    }

    @Override
    public void onFailure(int status, String body) {
        step = STEP_DONE;
        ApiResult result = client.parseResponse(status, body);
        notifyFailure(result.httpStatus, result);
    }

    @Override
    protected void onComplete(int code, Object data) {
        // Steps 2 and 3 each end here with a resubmit, which runs doWork again for the next
        // request.
        if (step != STEP_DONE) {
            getTaskManager().submit(this);
        } else {
            removeFromManager();
        }
    }
}
