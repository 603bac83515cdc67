/*
 * Posts a status in up to two runs of the same object. create starts it at the upload step when an
 * image path is given and at the update step otherwise. doWork signs the current request with the
 * stored account's token, onSuccess advances the state, and onComplete resubmits once after an
 * upload. A failed reply ends it with an ApiResult, a missing account with -2 and a cancelled run
 * with -4.
 */
package com.netease.oauth;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.http.multipart.EntityPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.ResourcePartSource;
import com.netease.note.core.ApiClient;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.note.core.SyncItem;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Posts a status to a bound OAuth 1 account (NetEase, Sohu, Douban), signed with its token: with a
 * picture, /statuses/upload.json first, whose upload_image_url is added to the text; then
 * /statuses/update.json.
 */
public class StatusUpdateTransaction extends BaseTransaction {
    private static final String UPLOAD_PATH = "/statuses/upload.json";
    private static final String UPDATE_PATH = "/statuses/update.json";

    private static final int STATE_UPLOAD = 0;
    private static final int STATE_UPDATE = 1;
    private static final int STATE_DONE = 2;

    private ApiClient client;
    private int type;
    private String content;
    private String imagePath;
    /**
     * Defaults to the upload step; create moves it to update when there is no image.
     */
    private int state = STATE_UPLOAD;

    protected StatusUpdateTransaction() {
        super(4097);
    }

    public static StatusUpdateTransaction create(ApiClient client, int type, String content,
            String imagePath) {
        StatusUpdateTransaction t = new StatusUpdateTransaction();
        t.client = client;
        t.type = type;
        t.content = content;
        t.imagePath = imagePath;
        if (StringUtils.isEmpty(imagePath)) {
            t.state = STATE_UPDATE;
        }
        return t;
    }

    private HttpRequest upload() throws FileNotFoundException {
        String url = client.buildUrl(UPLOAD_PATH);
        FilePart pic;
        if (imagePath.startsWith("android_res://")) {
            pic = new FilePart("pic", new ResourcePartSource(RequestManager.getInstance()
                    .getContext(), imagePath));
        } else {
            pic = new FilePart("pic", new File(imagePath));
        }
        MultipartEntity entity = new MultipartEntity(new EntityPart[] {pic});
        // The picture goes as one multipart part named pic, signed through the client's
        // OAuthRequest with no form parameters.
        return client.getParams()
                .createRequest(HttpMethod.POST, url, null, entity);
    }

    private HttpRequest update() {
        String url = client.buildUrl(UPDATE_PATH);
        Hashtable<String, String> params = new Hashtable<String, String>();
        // The text, possibly extended with the uploaded picture's address, is the only form
        // parameter.
        params.put("status", content);
        return client.getParams()
                .createRequest(HttpMethod.POST, url, params);
    }

    @Override
    public void doWork() {
        // Without a stored token and secret nothing is sent and the caller gets -2.
        RequestInfo account = WeiboAccountStore.loadCurrentAccount(type);
        if (account == null || StringUtils.isEmpty(account.getContent())
                || StringUtils.isEmpty(account.getDigest())) {
            notifyFailure(-2, null);
            removeFromManager();
            return;
        }
        // The account is loaded on every run, so the second run is signed with the same stored
        // token and secret.
        client.addParam(account.getContent(), account.getDigest());
        HttpRequest request = null;
        if (state == STATE_UPLOAD) {
            try {
                request = upload();
            } catch (FileNotFoundException e) {
                // an unreadable picture is left out
                e.printStackTrace();
                // Moving to the update step in the same run posts the text without a picture.
                state = STATE_UPDATE;
            }
        }
        if (state == STATE_UPDATE) {
            request = update();
        }
        // Cancellation is checked after the request is built, so a cancelled run reports -4 and
        // sends nothing.
        if (isCancelled()) {
            notifyFailure(-4, null);
            removeFromManager();
        } else {
            notifyResult(request);
        }
    }

    @Override
    public void onSuccess(String body) {
        if (state == STATE_UPLOAD) {
            try {
                String url = new JSONObject(body).optString("upload_image_url");
                // Example: content "hi" and upload_image_url u give "hi u"; an empty address
                // leaves the text unchanged.
                content = StringUtils.isEmpty(url) ? content : content + " " + url;
            } catch (Exception e) {
                // no picture address in the reply: the text goes alone
                e.printStackTrace();
            }
            // The state moves to update even when the reply could not be read, so the text is
            // still posted.
            state = STATE_UPDATE;
        } else {
            state = STATE_DONE;
            notifySuccess(0, new SyncItem(type));
        }
    }

    @Override
    public void onFailure(int status, String body) {
        // STATE_DONE makes onComplete remove the transaction instead of resubmitting it.
        state = STATE_DONE;
        ApiResult result = client.parseResponse(status, body);
        notifyFailure(result.httpStatus, result);
    }

    @Override
    protected void onComplete(int code, Object data) {
        // After the upload, the update is sent on the next run.
        if (state == STATE_UPDATE) {
            getTaskManager().submit(this);
        } else {
            removeFromManager();
        }
    }
}
