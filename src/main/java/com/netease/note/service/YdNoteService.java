/*
 * Binds the type -1 account and saves notes to it through one lazily created shared instance that
 * holds the consumer key and secret. register resets them and queues a login transaction, and
 * executeWithCredentials queues a note transaction; both return the request id from submit.
 * parseResponse reads this service's own error reply shape.
 */
package com.netease.note.service;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;
import com.netease.note.core.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Youdao note account (type -1): OAuth 1 binding through OAuthLoginTransaction, and notes
 * saved through PublishNoteTransaction.
 */
public class YdNoteService extends ApiClient {
    public static final String CONSUMER_KEY = "YOUR_YOUDAO_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_YOUDAO_CONSUMER_SECRET";

    private static final String BASE_URL = "http://note.youdao.com";

    private static YdNoteService instance;

    public YdNoteService() {
        super(CONSUMER_KEY, CONSUMER_SECRET);
    }

    /**
     * Synchronized so that callers arriving together on first use share one instance and its OAuth
     * parameters.
     */
    public static synchronized YdNoteService getInstance() {
        if (instance == null) {
            instance = new YdNoteService();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        return BASE_URL + path;
    }

    public int register(TaskListener callback) {
        // A fresh OAuthRequest carries only the consumer key and secret, so no user token left
        // from an earlier binding signs the login.
        initParams(CONSUMER_KEY, CONSUMER_SECRET);
        return submit(new OAuthLoginTransaction(), callback);
    }

    /** Saves a note with the stored account's token. */
    public int executeWithCredentials(String noteId, String title, String content,
            String imagePath, String source, boolean syncEnabled, TaskListener listener) {
        return submit(PublishNoteTransaction.create(noteId, title, content, imagePath, source,
                syncEnabled), listener);
    }

    /** Reads the service's error reply ({"error":code,"message":..}). */
    public ApiResult parseResponse(int status, String body) {
        // The status message is the fallback: a reply without a message field, or one that is not
        // JSON, keeps it, and errorCode stays null without an error field.
        ApiResult result = new ApiResult(-1, status, null, ApiResult.describeCode(status));
        if (body != null) {
            try {
                JSONObject json = new JSONObject(body);
                result.errorCode = json.optString("error", null);
                result.errorMessage = json.optString("message", result.errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
