/*
 * Builds one multipart POST with the stored access token, the status text, optional coordinates
 * and an optional picture, and hands it on through notifyResult to be sent. create fills every
 * field; the bare constructor leaves them all null. The reply comes back through onSuccess, which
 * reports a SyncItem for the account type, or through onFailure. onFailure lets the owning
 * ApiClient parse the error so that client's own handling runs, such as Sina invalidating a token.
 */
package com.netease.weibo.auth;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.http.multipart.EntityPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.ResourcePartSource;
import com.netease.http.multipart.StringPart;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a status to a bound OAuth 2 account (Sina, Renren, Kaixin) in one request with its access
 * token: to updatePath, or to uploadPath with the picture (a file, or an "android_res://"
 * resource).
 */
public class StatusUpdateTransaction extends BaseTransaction {
    private ApiClient client;
    private int type;
    private String updatePath;
    private String uploadPath;
    private String content;
    private String imagePath;
    private String latitude;
    private String longitude;

    protected StatusUpdateTransaction() {
        super(4097);
    }

    public static StatusUpdateTransaction create(ApiClient client, int type, String updatePath,
            String uploadPath, String content, String imagePath, String latitude,
            String longitude) {
        StatusUpdateTransaction t = new StatusUpdateTransaction();
        t.client = client;
        t.type = type;
        t.updatePath = updatePath;
        t.uploadPath = uploadPath;
        t.content = content;
        t.imagePath = imagePath;
        t.latitude = latitude;
        t.longitude = longitude;
        return t;
    }

    private EntityPart picture() throws FileNotFoundException {
        if (StringUtils.isEmpty(imagePath)) {
            return null;
        }
        if (imagePath.startsWith("android_res://")) {
            return new FilePart("pic", new ResourcePartSource(RequestManager.getInstance()
                    .getContext(), imagePath));
        }
        File file = new File(imagePath);
        return file.exists() ? new FilePart("pic", file) : null;
    }

    @Override
    public void doWork() {
        // Without a stored token nothing is sent and the caller gets -2.
        RequestInfo account = WeiboAccountStore.loadCurrentAccount(type);
        if (account == null || StringUtils.isEmpty(account.getContent())) {
            notifyFailure(-2, null);
            removeFromManager();
            return;
        }
        List<EntityPart> parts = new ArrayList<EntityPart>();
        parts.add(new StringPart("access_token", account.getContent(), "utf-8"));
        parts.add(new StringPart("status", content, "utf-8"));
        if (latitude != null && longitude != null) {
            parts.add(new StringPart("lat", latitude, "utf-8"));
            parts.add(new StringPart("long", longitude, "utf-8"));
        }
        // The path switches to uploadPath only after a picture part exists, so a
        // FileNotFoundException keeps the plain update path. For example, an imagePath of "/x.jpg"
        // that does not exist posts to updatePath with only the token and status parts.
        String path = updatePath;
        try {
            EntityPart pic = picture();
            if (pic != null) {
                parts.add(pic);
                path = uploadPath;
            }
        } catch (FileNotFoundException e) {
            // an unreadable picture is left out
            e.printStackTrace();
        }
        HttpRequest request = new HttpRequest(client.buildUrl(path),
                HttpMethod.POST);
        request.setEntity(new MultipartEntity(parts.toArray(new EntityPart[parts.size()])));
        // Cancellation is checked only after the request is built. A cancelled transaction reports
        // -4 and leaves the manager instead of sending.
        if (isCancelled()) {
            notifyFailure(-4, null);
            removeFromManager();
        } else {
            notifyResult(request);
        }
    }

    @Override
    public void onSuccess(String body) {
        // The reply body is ignored; success is reported as code 0 with the account type.
        notifySuccess(0, new SyncItem(type));
    }

    @Override
    public void onFailure(int status, String body) {
        ApiResult result = client.parseResponse(status, body);
        notifyFailure(result.httpStatus, result);
    }
}
