/*
 * Runs QQ OAuth login as a three-step transaction that resubmits itself between steps, with
 * progress kept in the step field. Step 1 publishes the authorize URL inside a RequestInfo; its
 * TokenStep callback later stores the access token, moves to step 2 and resubmits. Step 2 asks for
 * the openid that belongs to that token and passes token and openid to QqApi. Step 3 fetches the
 * user profile and reports it as account info. Any failure in onSuccess forces STEP_DONE, so
 * onComplete drops the task instead of resubmitting.
 */
package com.netease.qq.share;

import android.text.TextUtils;

import com.netease.framework.http.HttpRequest;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.pris.util.StringUtils;
import com.netease.util.BytesEncoder;
import com.netease.util.oauth.OAuthRequest;

import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONObject;

public class QqLoginTask extends BaseTransaction {

    private final static String AUTHORIZE_PATH = "/oauth2.0/authorize";
    private final static String ME_PATH = "/oauth2.0/me";
    private final static String USER_INFO_PATH = "/user/get_user_info";

    private final static int STEP_AUTHORIZE = 1;
    private final static int STEP_TOKEN = 2;
    private final static int STEP_USER_INFO = 3;
    private final static int STEP_DONE = 4;

    /**
     * Moved from 1 to 2 by TokenStep, moved further by the post-increment in onSuccess, and forced
     * to STEP_DONE after the last step or any failure in onSuccess.
     */
    int step = STEP_AUTHORIZE;
    /**
     * Set by TokenStep from the authorize response and sent to the openid endpoint.
     */
    String accessToken;

    protected QqLoginTask() {
        super(4096);
    }
    
    /**
     * Builds account info from the decoded nickname and avatar URL. Returns null when the nickname
     * is empty, which makes onSuccess report failure.
     */
    private RequestInfo parseUserInfo(JSONObject json) {
        RequestInfo info = new RequestInfo(8);
        info.setTitle(BytesEncoder.decode(json.optString("nickname")));
        info.setPath(BytesEncoder.decode(json.optString("figureurl_1")));
        if (info != null && StringUtils.isEmpty(info.getTitle())) {
            info = null;
        }
        return info;
    }

    private HttpRequest authorize() {
        String url = QqApi.getInstance().buildUrl(AUTHORIZE_PATH);
        StringBuffer sb = new StringBuffer(url);
        sb.append("?").append("response_type").append("=").append("token")
                .append("&").append("display=mobile")
                .append("&").append("client_id").append("=")
                .append(URLEncoder.encode(QqApi.getInstance().getParams().consumerKey))
                .append("&").append("redirect_uri").append("=")
                .append(URLEncoder.encode("www.qq.com"))
                .append("&").append("scope").append("=")
                .append(URLEncoder.encode("get_user_info,add_topic,upload_pic"));
        RequestInfo info = new RequestInfo(8);
        info.setCallback(new TokenStep(this, Objects.requireNonNull(info), sb
                .toString(), "http://www.qq.com"));
        info.setRetryCount(2);
        notifySuccess(0, info);
        return null;
    }
    
    private HttpRequest requestOpenId() {
        String url = QqApi.getInstance().buildUrl(ME_PATH);
        HttpRequest request = new HttpRequest(url);
        request.addParam("access_token", accessToken);
        return request;
    }

    /**
     * Reports a fresh RequestInfo through notifySuccess before anything is sent, then builds the
     * profile GET from the shared params, sending tokenSecret as the openid.
     */
    private HttpRequest requestUserInfo() {
        RequestInfo info = new RequestInfo(8);
        info.setRetryCount(4);
        notifySuccess(0, info);
        OAuthRequest oauth = QqApi.getInstance().getParams();
        String url = QqApi.getInstance().buildUrl(USER_INFO_PATH);
        HttpRequest req = new HttpRequest(url);
        req.addParam("access_token", oauth.token);
        req.addParam("oauth_consumer_key", oauth.consumerKey);
        req.addParam("openid", oauth.tokenSecret);
        req.addParam("format", "json");
        return req;
    }

    @Override
    public void doWork() {
        HttpRequest req = null;
        switch (step) {
        case STEP_AUTHORIZE:
            req = authorize();
            break;
        case STEP_TOKEN:
            req = requestOpenId();
            break;
        case STEP_USER_INFO:
            req = requestUserInfo();
            break;
        }
        // A null request is expected at step 1, where the task stays registered for TokenStep; at
        // later steps a null request or a cancellation removes the task.
        if (!isCancelled() && req != null) {
            notifyResult(req);
        } else if(step != STEP_AUTHORIZE) {
            removeFromManager();
        }
    }

    @Override
    public void onFailure(int status, String source) {
        notifyFailure(0, new ApiResult(8, 0, null, "\u7ed1\u5b9a\u51fa\u9519"));
        removeFromManager();
    }

    @Override
    public void onSuccess(String source) {
        try {
            if (source != null) {
                // Post-increment: the case matches the step that produced this response, while
                // step already points at the next one. So a successful openid lookup returns with
                // step at 3, and onComplete resubmits for the user info.
                switch (step++) {
                case STEP_TOKEN:
                    // strip the callback( ... ) wrapper around the JSON body
                    int idx = source.indexOf('(');
                    int lastIdx = source.lastIndexOf(')');
                    // Requires a '(' after the first character and a ')' somewhere; any other
                    // shape falls through to the generic failure below.
                    if(idx > 0 && lastIdx > 0){
                        // Cuts from after '(' to before ')', then trims; e.g.
                        // "callback( {...} );" yields "{...}".
                        String subString = source.substring(idx + 1, lastIdx).trim();
                        JSONObject json = new JSONObject(subString);
                        String openId = json.optString("openid");
                        if(!TextUtils.isEmpty(openId)){
                            // Hands the access token and openid to QqApi.addParam, then returns
                            // without reporting anything, leaving step at 3.
                            QqApi.getInstance().addParam(accessToken, openId);
                            return;
                        }
                    }
                    break;
                case STEP_USER_INFO:
                    step = STEP_DONE;
                    JSONObject json = new JSONObject(source);
                    // A negative ret is an API error, and its msg is reported; step is already
                    // done, so onComplete removes the task.
                    if(json.optInt("ret") < 0){
                        notifyFailure(0, new ApiResult(8, 0, null, json.optString("msg")));
                        return;
                    }
                    RequestInfo info = parseUserInfo(json);
                    if (info != null) {
                        info.setAccessToken(QqApi.getInstance().getParams().token);
                        info.setOpenId(QqApi.getInstance().getParams().tokenSecret);
                        setAccountInfo(info);
                        notifySuccess(0, info);
                        return;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on null input, an unparsed openid, an empty nickname or any exception. Forcing
        // STEP_DONE stops onComplete from resubmitting.
        notifyFailure(0, new ApiResult(8, 0, null, "\u7ed1\u5b9a\u51fa\u9519"));
        step = STEP_DONE;
    }

    @Override
    protected void onComplete(int tries, Object error) {
        super.onComplete(tries, error);
        // Each resubmission runs doWork for the next step, until the step reaches STEP_DONE.
        if (step != STEP_DONE ) {
            getTaskManager().submit(this);
        } else {
            removeFromManager();
        }
    }
    
}
