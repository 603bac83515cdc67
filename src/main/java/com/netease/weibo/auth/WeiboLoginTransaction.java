/*
 * Runs a Weibo OAuth2 login as a state machine that the task manager re-runs step by step. doWork
 * builds the request for the current state, onSuccess parses the reply and picks the next state,
 * and onComplete resubmits the transaction until the state is STATE_FINISHED. The interactive path
 * goes authorize, then access token, then user info, then finished. AuthorizeCallback drives the
 * jump from authorize to access token through the shared state and uid fields.
 * createForOAuth2Token starts a separate one-step path that fetches a new token for the stored
 * account.
 */
package com.netease.weibo.auth;

import android.text.TextUtils;

import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.util.DeviceInfo;
import com.netease.pris.util.StringUtils;
import com.netease.util.BytesEncoder;
import com.netease.logging.Logger;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginTransaction extends BaseTransaction {

    private static final String AUTHORIZE_PATH = "/oauth2/authorize";
    private static final String ACCESS_TOKEN_PATH = "/oauth2/access_token";
    private static final String OAUTH2_TOKEN_PATH = "/oauth2/get_oauth2_token";
    private static final String USER_SHOW_PATH = "/2/users/show.json";

    private static final int STATE_AUTHORIZE = 1;
    private static final int STATE_ACCESS_TOKEN = 2;
    private static final int STATE_USER_INFO = 3;
    private static final int STATE_FINISHED = 4;
    private static final int STATE_OAUTH2_TOKEN = 6;

    /**
     * Package-private so AuthorizeCallback can read and advance it.
     */
    int state = STATE_AUTHORIZE;
    // Holds the authorization code first, then the user id from the token response.
    String uid;

    /**
     * Skips the browser and code steps: the first doWork goes straight to the token request, and
     * the reply always ends the transaction.
     */
    protected static WeiboLoginTransaction createForOAuth2Token() {
        WeiboLoginTransaction transaction = new WeiboLoginTransaction();
        transaction.state = STATE_OAUTH2_TOKEN;
        return transaction;
    }

    public WeiboLoginTransaction() {
        super(4096);
    }

    /**
     * Missing keys give empty strings from optString, not nulls, so the setters always receive a
     * value. Malformed JSON returns null, which onSuccess reports as a failure.
     */
    private RequestInfo parseUserInfo(String resp) {
        RequestInfo res = new RequestInfo(3);
        try {
            JSONObject node = new JSONObject(resp);
            res.setUrl(BytesEncoder.decode(node.optString("id")));
            res.setTitle(BytesEncoder.decode(node.optString("name")));
            res.setAuthor(BytesEncoder.decode(node.optString("screen_name")));
            res.setSummary("http://weibo.com/" + BytesEncoder.decode(node.optString("domain")));
            res.setPath(BytesEncoder.decode(node.optString("profile_image_url")));
            // Falls back to screen_name when name is empty.
            if (StringUtils.isEmpty(res.getTitle())) {
                res.setTitle(res.getAuthor());
            }
        } catch (JSONException e) {
            res = null;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The code sent here is the value AuthorizeCallback stored in uid. The redirect_uri matches
     * the one used in the authorize request, and the parameters are encoded as UTF-8 and appended
     * to the URL as a query string.
     */
    private HttpRequest buildAccessTokenRequest() {
        String url = SinaAccountManager.getInstance().buildUrl(ACCESS_TOKEN_PATH);
        List<NameValuePair> params = new LinkedList<NameValuePair>();

        params.add(new BasicNameValuePair("client_id", SinaAccountManager
                .getInstance().getParams().consumerKey));
        params.add(new BasicNameValuePair("client_secret", SinaAccountManager
                .getInstance().getParams().consumerSecret));
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new BasicNameValuePair("redirect_uri",
                "http://oauth-tool.example/callback"));
        params.add(new BasicNameValuePair("code", uid));

        return new HttpRequest(url + "?" + URLEncodedUtils.format(params, "utf-8"),
                HttpMethod.POST);
    }

    /**
     * Sends no HTTP request. It hands listeners a RequestInfo that carries an AuthorizeCallback
     * for the authorize URL and returns null. Because the state is still STATE_AUTHORIZE, doWork
     * then keeps the transaction alive so the callback can resume it.
     */
    private HttpRequest buildAuthorizeRequest() {
        // Older SDK levels (below 8) get a fixed http URL instead of the one built by buildUrl.
        String prefix = DeviceInfo.getSdkVersion() >= 8 ? SinaAccountManager.getInstance().buildUrl(
                AUTHORIZE_PATH) : "http://api.weibo.com/oauth2/authorize";

        StringBuffer url = new StringBuffer(prefix)
                .append("?client_id=")
                .append(SinaAccountManager.getInstance().getParams().consumerKey)
                .append("&redirect_uri=")
                .append("http://oauth-tool.example/callback")
                .append("&response_type=code")
                .append("&display=mobile")
                .append("&scope=follow_app_official_microblog");
        RequestInfo requestInfo = new RequestInfo(3);
        requestInfo.setCallback(new AuthorizeCallback(this, Objects.requireNonNull(requestInfo), url.toString(),
                "http://oauth-tool.example/callback"));
        requestInfo.setRetryCount(2);
        notifySuccess(0, requestInfo);
        return null;
    }

    /**
     * Uses an empty parameter table, so the request carries only what createRequest adds itself.
     */
    private HttpRequest buildOAuth2TokenRequest() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        String url = SinaAccountManager.getInstance().buildUrl(OAUTH2_TOKEN_PATH);
        return SinaAccountManager.getInstance().getParams()
                .createRequest(HttpMethod.GET, url, params);
    }

    @Override
    public void doWork() {
        Logger.e("LoninTransaction2", state + "");
        HttpRequest request = null;
        switch (state) {
            case STATE_AUTHORIZE:
                request = buildAuthorizeRequest();
                break;
            case STATE_ACCESS_TOKEN:
                request = buildAccessTokenRequest();
                break;
            case STATE_USER_INFO:
                request = buildUserInfoRequest();
                break;
            case STATE_OAUTH2_TOKEN:
                request = buildOAuth2TokenRequest();
                break;
        }

        // A null request outside the authorize state (for example STATE_FINISHED, which no case
        // handles) removes the transaction, and so does any cancellation after authorize.
        if (!isCancelled() && request != null) {
            notifyResult(request);
        } else if (state != STATE_AUTHORIZE){
            removeFromManager();
        }
    }

    @Override
    public void onFailure(int status, String error) {
        // The raw status and error text are mapped through parseResponse, and the failure is
        // reported with the parsed HTTP status.
        ApiResult result = SinaAccountManager.getInstance().parseResponse(
                status, error);
        notifyFailure(result.httpStatus, result);
    }

    @Override
    public void onSuccess(String resp) {
        Logger.e("LoninTransaction2", state + "");
        RequestManager.getInstance().getContext();
        JSONObject node;
        RequestInfo user;
        switch (state) {
            case STATE_ACCESS_TOKEN:
                try {
                    // The state is set before parsing so that onComplete resubmits into the
                    // user-info step. The catch overrides it to FINISHED so that onComplete
                    // removes the transaction. The token is saved with a null secret.
                    state = STATE_USER_INFO;
                    node = new JSONObject(resp);
                    uid = node.optString("uid");
                    SinaAccountManager.getInstance().getParams()
                            .setToken(node.optString("access_token"), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    state = STATE_FINISHED;
                    notifyFailure(-1, new ApiResult(3,
                            -1, null, "获取access token失败"));
                }
                break;
            case STATE_OAUTH2_TOKEN:
                try {
                    // FINISHED is set first, so every outcome ends the transaction. Only a
                    // non-empty token breaks out early. An empty token or bad JSON both fall
                    // through to the failure below.
                    state = STATE_FINISHED;
                    node = new JSONObject(resp);
                    String access = node.optString("access_token");
                    if (!TextUtils.isEmpty(access)) {
                        // Reuses the stored account of type 3: its content is replaced by the new
                        // token and its digest is cleared.
                        user = WeiboAccountStore.loadCurrentAccount(3);
                        user.setContent(access);
                        user.setDigest(null);

                        setAccountInfo(user);
                        notifySuccess(0, user);

                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyFailure(-1, new ApiResult(3, -1, null, "获取access token失败"));
                break;
            case STATE_USER_INFO:
                // Final step of the interactive path. Content takes the token, and digest takes
                // tokenSecret, which was set to null at the access-token step.
                state = STATE_FINISHED;
                user = parseUserInfo(resp);
                if (user != null) {
                    Logger.e("LoninTransaction2", user.getTitle() + "|" + user.getAuthor() + "|" + user.getPath());
                    user.setContent(SinaAccountManager.getInstance().getParams().token);
                    user.setDigest(SinaAccountManager.getInstance().getParams().tokenSecret);

                    setAccountInfo(user);
                    notifySuccess(0, user);
                } else {
                    notifyFailure(-1, new ApiResult(3, -1, null, null));
                }
                break;
        }
    }

    /**
     * Runs after each step. For example, after a successful access-token reply the state is 3, so
     * the transaction is resubmitted and doWork builds the user-info request. At state 4 it is
     * removed instead.
     */
    @Override
    protected void onComplete(int requestType, Object payload) {
        super.onComplete(requestType, payload);
        if (state != STATE_FINISHED) {
            getTaskManager().submit(this);
        } else {
            removeFromManager();
        }
    }

    /**
     * Listeners first receive a RequestInfo with a retry count of 4. The access token and uid are
     * then appended to the URL as raw query values without encoding.
     */
    public HttpRequest buildUserInfoRequest() {
        RequestInfo requestInfo = new RequestInfo(3);
        requestInfo.setRetryCount(4);
        notifySuccess(0, requestInfo);

        StringBuffer url = new StringBuffer(
                SinaAccountManager.getInstance().buildUrl(USER_SHOW_PATH))
                .append("?access_token=")
                .append(SinaAccountManager.getInstance().getParams().token)
                .append("&uid=").append(uid);
        return new HttpRequest(url.toString(), HttpMethod.GET);
    }

}
