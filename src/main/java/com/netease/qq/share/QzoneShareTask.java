/*
 * Posts to Qzone as a transaction of type 4097 that may run twice. When a picture path is given,
 * the first run uploads the photo; onSuccess keeps the album id and locations in photoInfo, and
 * onComplete resubmits so the second run posts the text with that photo attached. Without a photo,
 * or if the upload request can't be built, the first run posts the text directly. The state byte
 * drives this: PENDING means upload next, DONE means post the text next, and FAILED ends the task,
 * also after a successful post. Every run first loads the stored account token into the shared
 * QqApi params.
 */
package com.netease.qq.share;

import android.text.TextUtils;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.PendingTask;
import com.netease.http.multipart.EntityPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.StringPart;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;
import com.netease.note.core.SyncItem;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.util.StringUtils;
import com.netease.util.oauth.OAuthRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QzoneShareTask extends BaseTransaction {

    private static final String uploadPicPath = "/photo/upload_pic";
    private static final String addTopicPath = "/shuoshuo/add_topic";

    private static final byte STATE_PENDING = 0;
    private static final byte STATE_DONE = 1;
    private static final byte STATE_FAILED = 2;

    private String content;
    private String picturePath;
    private String photoInfo;
    private String lbsName;
    private String lbsX;
    private String lbsY;
    /**
     * Starts at STATE_PENDING; onComplete resubmits only while it is STATE_DONE.
     */
    private byte state = 0;

    protected QzoneShareTask(int type) {
        super(type);
    }

    /**
     * Type 4097 is the only type doWork handles. The location arguments are optional and are sent
     * only when non-null.
     */
    public static PendingTask create(String content, String photoPath, String nearbyAddr, String longitude,
            String latitude) {
        QzoneShareTask task = new QzoneShareTask(4097);
        task.content = content;
        task.picturePath = photoPath;
        task.lbsName = nearbyAddr;
        task.lbsX = longitude;
        task.lbsY = latitude;
        return task;
    }

    private void saveToken(String token, String openId, int expiresTime) {
        QqApi.getInstance().addParam(token, openId);
    }

    /**
     * Uses the current stored account's content as the token, its digest as the openid and its
     * mode as the expiry. Token and openid must both be non-empty, or doWork fails with -2.
     */
    private boolean loadStoredToken() {
        RequestInfo info = WeiboAccountStore.loadCurrentAccount(8);
        if (info != null && !StringUtils.isEmpty(info.getContent()) && !StringUtils.isEmpty(info.getDigest())) {
            saveToken(info.getContent(), info.getDigest(), info.getMode());
            return true;
        }
        return false;
    }
    
    /**
     * Builds a multipart POST with the auth fields and the photo file. The upload name is the path
     * plus .jpg, so /sdcard/a becomes /sdcard/a.jpg.
     */
    private HttpRequest buildPhotoRequest(File photoFile) throws FileNotFoundException {
        OAuthRequest oauth = QqApi.getInstance().getParams();
        String path = QqApi.getInstance().buildUrl(uploadPicPath);
        HttpRequest request  = new HttpRequest(path, HttpMethod.POST);
        List<EntityPart> parts = new ArrayList<EntityPart>();
        parts.add(new StringPart("access_token", oauth.token));
        parts.add(new StringPart("oauth_consumer_key", oauth.consumerKey));
        parts.add(new StringPart("openid", oauth.tokenSecret));
        parts.add(new StringPart("format", "json"));
        parts.add(new FilePart("picture", photoFile.getPath() + ".jpg", photoFile));
        EntityPart[] array = new EntityPart[parts.size()];
        parts.toArray(array);
        MultipartEntity entity = new MultipartEntity(array);
        request.setEntity(entity);
        return request;
    }
    
    /**
     * Form-encodes the post. richtype 1 and richval are added only when photoInfo is non-empty,
     * which it is after a successful upload.
     */
    private HttpRequest buildShuoshuoRequest(String content, String photoInfo, String nearbyAddr, String longitude, String latitude) {
        OAuthRequest oauth = QqApi.getInstance().getParams();
        String path = QqApi.getInstance().buildUrl(addTopicPath);
        HttpRequest request = new HttpRequest(path, HttpMethod.POST);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", oauth.token));
        params.add(new BasicNameValuePair("oauth_consumer_key", oauth.consumerKey));
        params.add(new BasicNameValuePair("openid", oauth.tokenSecret));
        params.add(new BasicNameValuePair("con", content));
        params.add(new BasicNameValuePair("format", "json"));
        if (!TextUtils.isEmpty(photoInfo)) {
            params.add(new BasicNameValuePair("richtype", "1"));
            params.add(new BasicNameValuePair("richval", photoInfo));
        }
        if(nearbyAddr != null) {
            params.add(new BasicNameValuePair("lbs_nm", nearbyAddr));
        }
        if(longitude != null) {
            params.add(new BasicNameValuePair("lbs_x", longitude));
        }
        if(latitude != null) {
            params.add(new BasicNameValuePair("lbs_y", latitude));
        } 
        // If the UTF-8 form entity can't be created, the same pairs are formatted by hand into a
        // raw byte body.
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            request.setEntity(entity);
        } catch (Exception e) {
            request.setEntity(new ByteArrayEntity(URLEncodedUtils.format(params, "utf-8").getBytes()));
        }
        return request;
    }

    @Override
    public void doWork() {
        // Every run, including the second run after an upload, needs a stored token; without one
        // the task fails with -2 and is removed.
        if (!loadStoredToken()) {
            notifyFailure(-2, null);
            removeFromManager();
            return;
        }
        
        HttpRequest request = null;
        switch (getTaskType()) {
        case 4097:
            // The upload happens only while state is PENDING and a picture path is set. If
            // building it throws, state becomes DONE and the text is posted in this same run.
            if (state == STATE_PENDING && !StringUtils.isEmpty(picturePath)) {
                File photoFile = new File(picturePath);
                try {
                    request = buildPhotoRequest(photoFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    state = STATE_DONE;
                    request = buildShuoshuoRequest(content, photoInfo, lbsName, lbsX, lbsY);
                }
            } else {
                // Setting DONE here also covers the second run, where state is already DONE.
                state = STATE_DONE;
                request = buildShuoshuoRequest(content, photoInfo, lbsName, lbsX, lbsY);
            }
            break;
        default:
            break;
        }
        // Task types other than 4097 and cancellation both end here, with -4.
        if (request != null && !isCancelled())
            notifyResult(request);
        else {
            notifyFailure(-4, null);
            removeFromManager();
        }
    }

    /**
     * An HTTP failure leaves state untouched, reports a fixed message and removes the task at
     * once.
     */
    @Override
    public void onFailure(int status, String source) {
        ApiResult apiResult = new ApiResult(8);
        apiResult.errorMessage = "\u5206\u4eabQQ\u7a7a\u95f4\u5931\u8d25";
        notifyFailure(apiResult.httpStatus, apiResult);
        removeFromManager();
    }

    @Override
    public void onSuccess(String source) {
        ApiResult apiResult = new ApiResult(8);
        try {
            JSONObject json = new JSONObject(source);
            /** 返回错误 */
            if (json.optInt("ret") != 0) {
                switch (json.optInt("ret")) {
                case 100013:
                case 100014:
                case 100015:
                case 100016:
                    WeiboAccountStore.invalidateAccount(8);
                    break;
                default:
                    break;
                }
                /** 设置错误信息并通知失败 */
                apiResult.errorMessage = json.optString("msg");
                notifyFailure(apiResult.httpStatus, apiResult);
                state = STATE_FAILED;
            } else {
                /** 第一步返回处理 */
                if (state == STATE_PENDING) {
                    /** 解析返回中的相册ID，上传图片的lloc、sloc参数 */
                    String albumId = json.optString("albumid");
                    String lloc = json.optString("lloc");
                    String sloc = json.optString("sloc");
                    /** 保存这些值到photoInfo中用于发表说说使用 */
                    StringBuffer sb = new StringBuffer();
                    sb.append(albumId).append(',').append(lloc).append(',').append(sloc);
                    photoInfo = sb.toString();
                    state = STATE_DONE;
                    return;
                }
                /** 第二步返回处理 */
                notifySuccess(0, new SyncItem(8));
                state = STATE_FAILED;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            state = STATE_FAILED;
            apiResult.errorMessage = "\u5206\u4eabQQ\u7a7a\u95f4\u5931\u8d25";
            notifyFailure(apiResult.httpStatus, apiResult);
        }
    }

    @Override
    protected void onComplete(int tries, Object error) {
        super.onComplete(tries, error);
        int taskType = getTaskType();
        // Resubmits only for type 4097 with state DONE, as left by a successful upload; FAILED or
        // PENDING removes the task.
        if (taskType == 4097 && state == STATE_DONE)
            getTaskManager().submit(this);
        else removeFromManager();
    }

}
