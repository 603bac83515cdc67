/*
 * Sends one post to the bound QQ weibo account. create fills in the post fields. doWork loads the
 * stored account, loads its token and secret into QqService, and builds a signed POST on the text
 * path or on the picture path when imagePath is set. The reply comes back through onSuccess, which
 * checks the service's own ret code, or through onFailure, and both report to the listeners
 * through QqService.parseResponse or a SyncItem of type 2.
 */
package com.netease.qqweibo.oauth;

import com.netease.framework.http.HttpMethod;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.note.core.SyncItem;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.util.StringUtils;

import org.json.JSONObject;

/**
 * Posts to the bound QQ weibo account in one signed multipart request (SignedRequestTask):
 * /api/t/add, or /api/t/add_pic with the picture at imagePath.
 */
public class PublishRequestBuilder extends BaseTransaction {
    private static final String ADD_PATH = "/api/t/add";
    private static final String ADD_PIC_PATH = "/api/t/add_pic";

    String imagePath;
    private String content;
    private String latitude;
    private String longitude;

    protected PublishRequestBuilder() {
        super(4097);
    }

    public static PublishRequestBuilder create(String account, String content, String imagePath,
            String latitude, String longitude) {
        PublishRequestBuilder t = new PublishRequestBuilder();
        t.content = content;
        t.imagePath = imagePath;
        t.latitude = latitude;
        t.longitude = longitude;
        return t;
    }

    @Override
    public void doWork() {
        // Without a stored token and secret nothing is sent and the caller gets -2.
        RequestInfo account = WeiboAccountStore.loadCurrentAccount(2);
        if (account == null || StringUtils.isEmpty(account.getContent())
                || StringUtils.isEmpty(account.getDigest())) {
            notifyFailure(-2, null);
            removeFromManager();
            return;
        }
        // The stored account's token and secret are loaded into the shared QqService parameters,
        // and the signed request is built from them.
        QqService.getInstance().addParam(account.getContent(), account.getDigest());
        // An empty or null imagePath selects the text-only path; any other value selects add_pic.
        String path = StringUtils.isEmpty(imagePath) ? ADD_PATH : ADD_PIC_PATH;
        SignedRequestTask request = new SignedRequestTask(this, QqService.getInstance()
                .buildUrl(path), HttpMethod.POST, QqService.getInstance().getParams());
        request.addParameter("format", "json");
        request.addParameter("content", content);
        request.addParameter("clientip", "127.0.0.1");
        // The position is sent only when both coordinates are present; if only one is given,
        // neither is sent.
        if (latitude != null && longitude != null) {
            request.addParameter("wei", latitude);
            request.addParameter("jing", longitude);
        }
        // Cancellation is checked only after the request is built; a cancelled post is reported as
        // -4 and nothing is sent.
        if (isCancelled()) {
            notifyFailure(-4, null);
            removeFromManager();
        } else {
            notifyResult(request);
        }
    }

    @Override
    public void onSuccess(String body) {
        // The service answers errors with status 200 and a non-zero ret.
        try {
            // Only ret 0 counts as success. A missing ret reads as -1, and an unparsable body is
            // caught, so both cases fall through to onFailure with status 200.
            if (new JSONObject(body).optInt("ret", -1) == 0) {
                notifySuccess(0, new SyncItem(2));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFailure(200, body);
    }

    @Override
    public void onFailure(int status, String body) {
        // Every failure, including a 200 reply with a non-zero ret, is turned into an ApiResult by
        // QqService, and its httpStatus becomes the failure code.
        ApiResult result = QqService.getInstance().parseResponse(status, body);
        notifyFailure(result.httpStatus, result);
    }
}
