/*
 * Client for the graph.qq.com API that turns paths into full URLs. It starts QQ login and Qzone
 * share transactions by submitting task objects, with the caller's callback, through one lazily
 * created shared instance.
 */
package com.netease.qq.share;

import com.netease.note.core.ApiClient;
import com.netease.note.core.MessageCallback;

public class QqApi extends ApiClient {
    
    private static QqApi instance;
    
    public static final String appId = "YOUR_QQ_APP_ID";
    public static final String appKey = "YOUR_QQ_APP_KEY";
    
    private static final String baseUrl = "https://graph.qq.com";
    
    @Override
    public String buildUrl(String path) {
        return baseUrl + path;
    }
    
    /**
     * Creates the instance on the first call and returns that same object afterwards; both task
     * classes read their auth params from it.
     */
    public static QqApi getInstance() {
        if (instance == null) {
            instance = new QqApi();
        }
        return instance;
    }
    
    public QqApi() {
        super(appId, appKey);
    }
    
    /**
     * Resets the app id and key params before every login, then returns whatever submit returns
     * for the new login task.
     */
    public int login(MessageCallback callback) {
        this.initParams(appId, appKey);
        return this.submit(new QqLoginTask(), callback);
    }
    
    public int share(String title, String content, String photoUrl, String lbs, String lbsX, String lbsY,
            MessageCallback callback) {
        return this.submit(QzoneShareTask.create(content, photoUrl, lbs, lbsX, lbsY), callback);
    }
}
