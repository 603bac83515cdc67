/*
 * Publishes one note to the note service, optionally with an image, as a transaction that
 * resubmits itself between stages. Every doWork() first reloads the stored access token and secret
 * into the shared service parameters, and fails with -2 if either is missing. With an image, the
 * first stage uploads it and onSuccess keeps the returned url and src before resubmitting. The
 * next doWork() passes straight to note creation, which appends an img tag to the content and
 * posts a multipart request. Error replies with certain service codes invalidate the stored
 * account.
 */
package com.netease.note.service;

import android.text.TextUtils;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.http.multipart.EntityPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.ResourcePartSource;
import com.netease.http.multipart.StringPart;
import com.netease.logging.Logger;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.util.StringUtils;
import com.netease.pris.transaction.RequestManager;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.note.core.SyncItem;
import com.netease.util.BytesEncoder;
import com.netease.util.oauth.SignedRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishNoteTransaction extends BaseTransaction {

    /**
     * The state values are ordered, so ++state moves one stage on, and doWork() treats
     * STATE_PREPARE as a pass-through to STATE_CREATE.
     */
    private static final byte STATE_UPLOAD = 0;
    private static final byte STATE_PREPARE = 1;
    private static final byte STATE_CREATE = 2;

    private static final String UPLOAD_PATH = "/yws/open/resource/upload.json";
    private static final String NOTEBOOK_PATH = "/yws/open/notebook/all.json";
    private static final String NOTE_CREATE_PATH = "/yws/open/note/create.json";

    private String title;
    private String content;
    private String source;
    private boolean syncEnabled;
    private String notebook;

    private String imagePath;
    private String imageUrl;

    /**
     * Begins at upload; create() moves it to STATE_PREPARE when no image path is given.
     */
    private byte state = STATE_UPLOAD;

    protected PublishNoteTransaction(int mode) {
        super(mode);
    }

    private String noteId;

    public static PublishNoteTransaction create(String noteId, String title, String content, String imagePath,
            String source, boolean syncEnabled) {
        PublishNoteTransaction t = new PublishNoteTransaction(4097);
        t.noteId = noteId;
        t.title = title;
        t.content = content;
        t.imagePath = imagePath;
        t.source = source;
        t.syncEnabled = syncEnabled;
        // Without an image the upload state is skipped and the first doWork() begins at
        // STATE_PREPARE.
        if (StringUtils.isEmpty(imagePath)) {
            t.state = STATE_PREPARE;
        }
        return t;
    }

    private void saveToken(String token, String secret, int mode) {
        YdNoteService.getInstance().addParam(token, secret);
    }

    private void reportError(int httpCode, String msg) {
        notifyFailure(httpCode, new ApiResult(-1, httpCode, null, msg));
    }

    /**
     * Returns true only when the current account has both a non-empty token (its content) and a
     * non-empty secret (its digest), and then loads them into the service parameters; otherwise
     * the parameters are left untouched.
     */
    private boolean loadStoredToken() {
        boolean hasId = false;
        RequestInfo ri = WeiboAccountStore.loadCurrentAccount(-1);
        if (ri != null && !StringUtils.isEmpty(ri.getContent()) && !StringUtils.isEmpty(ri.getDigest())) {
            String access_token = ri.getContent();
            String access_token_secret = ri.getDigest();
            int oauthMode = ri.getMode();
            saveToken(access_token, access_token_secret, oauthMode);
            hasId = true;
        }
        return hasId;
    }

    private HttpRequest uploadImage() {
        HttpRequest request = null;
        String url = YdNoteService.getInstance().buildUrl(UPLOAD_PATH);
        try {
            List<EntityPart> parts = new ArrayList<EntityPart>();
            String path = this.imagePath;
            // An empty image path gives no request, which doWork() reports as a save failure.
            if (!BytesEncoder.isEmpty(this.imagePath)) {
                // 资源s路径
                if (path.startsWith("android_res://")) {
                    // 资源文件
                    parts.add(new FilePart("file", new ResourcePartSource(RequestManager.getInstance().getContext(),
                            path)));
                } else {
                    // sdcard文件
                    File uploadFile = new File(path);
                    // A missing local file gives no request.
                    if (uploadFile.exists()) {
                        parts.add(new FilePart("file", uploadFile));
                    } else {
                        return null;
                    }
                }
            } else {
                return null;
            }

            EntityPart[] p = new EntityPart[parts.size()];
            parts.toArray(p);
            MultipartEntity entity = new MultipartEntity(p);
            request = YdNoteService.getInstance().getParams()
                    .createRequest(HttpMethod.POST, url, null, entity);
        } catch (FileNotFoundException e) {
            // With imagePath cleared, createNote() writes no path attribute for a file that could
            // not be opened.
            request = null;
            this.imagePath = null;
        }
        return request;
    }

    private HttpRequest fetchNotebooks() {
        String url = YdNoteService.getInstance().buildUrl(NOTEBOOK_PATH);
        SignedRequest request = YdNoteService.getInstance().getParams()
                .createRequest(HttpMethod.POST, url, null, null);
        // The notebook list is fetched as a form-encoded POST with no body.
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        return request;
    }

    private HttpRequest createNote() {
        String url = YdNoteService.getInstance().buildUrl(NOTE_CREATE_PATH);
        List<EntityPart> parts = new ArrayList<EntityPart>();
        // Title, source and notebook parts are added only when non-empty, but the content part is
        // always added.
        if (!TextUtils.isEmpty(title)) {
            parts.add(new StringPart("title", title,
                    "utf-8"));
        }
        if (!TextUtils.isEmpty(source)) {
            parts.add(new StringPart("source", source,
                    "utf-8"));
        }
        // 有图片
        if (!TextUtils.isEmpty(imageUrl)) {
            // Example: content Hi, imageUrl u and imagePath p give Hi<img path="p" src="u">; the
            // tag is appended to the content field itself.
            content = content + "<img ";
            if (imagePath != null) {
                content = content + "path=\"" + imagePath + "\" ";
            }

            content = content + "src=\"" + imageUrl + "\">";
        }
        parts.add(new StringPart("content", content,
                "utf-8"));
        if (!TextUtils.isEmpty(notebook)) {
            parts.add(new StringPart("notebook", notebook,
                    "utf-8"));
        }
        EntityPart[] p = new EntityPart[parts.size()];
        parts.toArray(p);
        MultipartEntity entity = new MultipartEntity(p);

        return YdNoteService.getInstance().getParams()
                .createRequest(HttpMethod.POST, url, null, entity);
    }

    @Override
    public void doWork() {
        HttpRequest request = null;
        // Credentials are reloaded on every stage, so each resubmitted stage checks the stored
        // account again.
        if (!loadStoredToken()) {
            notifyFailure(-2, null);
            Logger.debug("***********", "Error  withou token & secret to send blog");
            removeFromManager();
        } else {
            switch (state) {
                case STATE_UPLOAD:
                    request = uploadImage();
                    break;
                case STATE_PREPARE:
                    // the notebook lookup is skipped; go on to create the note
                    state++;
                case STATE_CREATE:
                    request = createNote();
                    break;
            }
            // A null request, from a missing image path or an unreadable file, is reported with
            // the fixed save-failure message and ends the transaction.
            if (request != null) {
                notifyResult(request);
            } else {
                reportError(0, "有道笔记保存失败");
                removeFromManager();
            }
        }
    }

    @Override
    public void onFailure(int httpStatus, String message) {
        // A null body gives the generic save-failure error without any parsing.
        if (null == message) {
            reportError(0, "有道笔记保存失败");
        } else {
            ApiResult errorRet = YdNoteService.getInstance().parseResponse(httpStatus,
                    message);
            if (errorRet != null && errorRet.errorCode != null) {
                try {
                    // These service error codes mark the stored account invalid, and the next
                    // publish then fails the credential check in doWork(). A non-numeric code
                    // raises an exception, which is ignored.
                    switch (Integer.parseInt(errorRet.errorCode)) {
                        case 207:
                        case 220:
                        case 307:
                        case 1001:
                        case 1015:
                            WeiboAccountStore.invalidateAccount(-1);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // error code is not numeric
                }
            }
            // The parsed result is passed on whether or not the account was invalidated.
            notifyFailure(httpStatus, errorRet);
        }
    }

    @Override
    public void onSuccess(String content) {
        if (null != content) {
            try {
                if (state == STATE_UPLOAD) {
                    JSONObject ret = new JSONObject(content);
                    // optString returns an empty string for a missing key, so imagePath is
                    // non-null afterwards, and createNote() writes path="" when src is absent.
                    imageUrl = ret.optString("url");
                    imagePath = ret.optString("src");
                    // Upload becomes prepare; the resubmitted doWork() raises it again to create
                    // before building the note request, so the create reply reaches the last
                    // branch.
                    ++state;
                    getTaskManager().submit(this);
                    return;
                } else if (state == STATE_PREPARE) {
                    JSONArray ret = new JSONArray(content);
                    JSONObject book = ret.optJSONObject(0);
                    notebook = book.optString("path");
                    if (!TextUtils.isEmpty(notebook)) {
                        ++state;
                        getTaskManager().submit(this);
                        return;
                    }
                } else {
                    // Any non-null reply to the create request counts as success and is reported
                    // as a new SyncItem(-1).
                    SyncItem ret = new SyncItem(-1);
                    notifySuccess(0, ret);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on a null body, a JSON parse error or an empty notebook path; each ends with the
        // generic save-failure error.
        reportError(0, "有道笔记保存失败");
    }
}
