/*
 * Runs an OAuth-style login against the note service as one transaction that resubmits itself, in
 * four steps: request token, user authorization, access token, then account lookup. Each doWork()
 * call switches on step and passes the built request to notifyResult. onSuccess parses the reply
 * and advances step, and onComplete resubmits the same object until step equals STEP_FAILED. The
 * authorization step builds no request; a VerifierCallback holding this transaction advances step
 * and resubmits it once a verifier arrives. Tokens live in the shared YdNoteService parameters,
 * and the final account record carries them for reuse.
 */
package com.netease.note.service;

import android.text.TextUtils;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.logging.Logger;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.oauth.callback.VerifierCallback;
import com.netease.util.BytesEncoder;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public class OAuthLoginTransaction extends BaseTransaction {

    private static final String REQUEST_TOKEN_PATH = "/oauth/request_token";
    private static final String AUTHORIZE_PATH = "/oauth/authorize";
    private static final String ACCESS_TOKEN_PATH = "/oauth/access_token";
    private static final String ACCOUNT_PATH = "/oauth/account";

    /**
     * The step values are ordered, and onSuccess relies on step++ moving to the next one.
     * STEP_FAILED has no case in doWork(), so it stops the chain.
     */
    private static final int STEP_REQUEST_TOKEN = 0x01;
    private static final int STEP_AUTHORIZE = 0x02;
    private static final int STEP_ACCESS_TOKEN = 0x03;
    private static final int STEP_ACCOUNT = 0x04;
    private static final int STEP_FAILED = 0x05;

    /**
     * Public because VerifierCallback reads and advances it; doWork() acts only on values 1 to 4.
     */
    public int step = STEP_REQUEST_TOKEN;

    /**
     * Set by VerifierCallback before the resubmit that runs the access-token step; when it is
     * null, the oauth_verifier parameter is left out.
     */
    public String verifier;

    public OAuthLoginTransaction() {
        super(4096);
    }

    private HttpRequest requestToken() {
        RequestInfo ri = new RequestInfo(-1);
        // Each step first reports a RequestInfo whose retry count carries the step number, here 1
        // for the request-token step.
        ri.setRetryCount(1);
        notifySuccess(0, ri);
        Hashtable<String, String> params = new Hashtable<String, String>();

        String url = YdNoteService.getInstance().buildUrl(REQUEST_TOKEN_PATH);
        // The same callback URL is handed to VerifierCallback in authorize().
        params.put("oauth_callback", "http://app.example");
        return YdNoteService.getInstance().getParams()
                .createRequest(HttpMethod.GET, url, params);
    }

    private HttpRequest accessToken(String verifier) {
        RequestInfo ri = new RequestInfo(-1);
        // STEP_ACCESS_TOKEN is 3, so the retry count again matches the step number.
        ri.setRetryCount(STEP_ACCESS_TOKEN);
        notifySuccess(0, ri);
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (verifier != null)
            params.put("oauth_verifier", verifier);

        String url = YdNoteService.getInstance().buildUrl(ACCESS_TOKEN_PATH);
        return YdNoteService.getInstance().getParams()
                .createRequest(HttpMethod.GET, url, params);
    }

    private HttpRequest authorize() {
        String url = YdNoteService.getInstance().buildUrl(AUTHORIZE_PATH);
        StringBuffer buffer = new StringBuffer();
        buffer.append(url);
        buffer.append("?");
        // The request token stored by addParam after the step 1 reply goes into this URL, so this
        // step relies on that earlier reply.
        buffer.append("oauth_token").append("=")
                .append(YdNoteService.getInstance().getParams().token);

        RequestInfo info = new RequestInfo(-1);
        info.setCallback(new VerifierCallback(this, info, buffer.toString(),
                "http://app.example"));
        info.setRetryCount(2);
        notifySuccess(0, info);

        // A null here is normal: doWork() skips the failure path for STEP_AUTHORIZE, and the
        // callback moves the chain on.
        return null;
    }

    private HttpRequest fetchAccount() {
        RequestInfo ri = new RequestInfo(-1);
        ri.setRetryCount(STEP_ACCOUNT);
        notifySuccess(0, ri);
        String url = YdNoteService.getInstance().buildUrl(ACCOUNT_PATH);
        return YdNoteService.getInstance().getParams()
                .createRequest(HttpMethod.GET, url, null);
    }

    @Override
    public void doWork() {
        Logger.error("LoginTransaction", step + "");
        HttpRequest request = null;
        switch (step) {
            case STEP_REQUEST_TOKEN:
                request = requestToken();
                break;
            case STEP_AUTHORIZE:
                request = authorize();
                break;
            case STEP_ACCESS_TOKEN:
                request = accessToken(verifier);
                break;
            case STEP_ACCOUNT:
                request = fetchAccount();
                break;
        }
        // A cancelled transaction or a null request ends the chain with a failure and removal,
        // except at the authorize step, where null is expected.
        if (!isCancelled() && request != null) {
            notifyResult(request);
        } else {
            if (step != STEP_AUTHORIZE) {
                notifyFailure(0, "");
                removeFromManager();
            }
        }
    }

    @Override
    public void onFailure(int httpStatus, String message) {
        ApiResult errorRet = YdNoteService.getInstance().parseResponse(httpStatus, message);
        notifyFailure(errorRet.httpStatus, errorRet);
    }

    @Override
    public void onSuccess(String content) {
        switch (step) {
            case STEP_REQUEST_TOKEN:
            case STEP_ACCESS_TOKEN:
                step++;
                try {
                    // A body such as oauth_token=abc&oauth_token_secret=xyz yields token abc and
                    // secret xyz; a pair that is absent leaves its value null.
                    Vector<String> param = BytesEncoder.split(content, "&");
                    String oauthToken = null;
                    String oauthSecret = null;
                    for (int i = 0; i < param.size(); i++) {
                        String pair = param.elementAt(i);
                        if (pair.startsWith("oauth_token_secret")) {
                            oauthSecret = pair.substring("oauth_token_secret"
                                    .length() + 1);
                        } else if (pair.startsWith("oauth_token" + "=")) {
                            oauthToken = pair.substring("oauth_token".length()
                                    + 1);
                        }
                    }
                    // After step 1 this stores the request token; after step 3 it stores the
                    // access token that fetchAccount() signs with.
                    YdNoteService.getInstance().addParam(oauthToken, oauthSecret);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(-1, new ApiResult(-1,
                            -1, null, ""));
                    // Forcing STEP_FAILED makes onComplete remove the transaction instead of
                    // resubmitting it.
                    step = STEP_FAILED;
                }
                break;
            case STEP_ACCOUNT:
                // Step 4 becomes 5, which equals STEP_FAILED, so after the account is stored
                // onComplete removes the transaction rather than resubmitting it.
                step++;
                try {
                    JSONObject json = new JSONObject(content);
                    String id = json.optString("id");
                    if (TextUtils.isEmpty(id)) {
                        id = "有道云笔记";
                    }
                    RequestInfo ri = new RequestInfo(-1);
                    ri.setTitle(id);
                    ri.setSummary("");
                    ri.setPath("");
                    ri.setAuthor(id);

                    // The token and secret are stored as content and digest, which is where
                    // PublishNoteTransaction.loadStoredToken() reads them back.
                    ri.setContent(YdNoteService.getInstance().getParams().token);
                    ri.setDigest(YdNoteService.getInstance().getParams().tokenSecret);
                    setAccountInfo(ri);
                    notifySuccess(0, ri);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(-1, new ApiResult(-1,
                            -1, null, ""));
                    step = STEP_FAILED;
                }
                break;
        }
    }

    @Override
    protected void onComplete(int status, Object cause) {
        super.onComplete(status, cause);
        // Every other step resubmits this object, and the next doWork() runs whatever step now
        // holds.
        if (step != STEP_FAILED) {
            getTaskManager().submit(this);
        } else {
            removeFromManager();
        }
    }

}
