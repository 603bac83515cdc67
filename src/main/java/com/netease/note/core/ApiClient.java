package com.netease.note.core;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.TaskListener;
import com.netease.framework.task.TaskManager;
import com.netease.pris.transaction.RequestManager;
import com.netease.util.oauth.OAuthRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A third-party service: its base URL, the app's key and secret and the user's token (params),
 * and the transactions it runs on the app's request queue for a screen's MessageCallback.
 */
public abstract class ApiClient {
    private OAuthRequest params;

    private TaskManager manager;

    public ApiClient(String appId, String appKey) {
        initParams(appId, appKey);
    }

    public abstract String buildUrl(String path);

    public void initParams(String appId, String appKey) {
        params = new OAuthRequest();
        params.setConsumer(appId, appKey);
    }

    public OAuthRequest getParams() {
        return params;
    }

    /** Sets the user's token and its secret (the openid for Qzone). */
    public void addParam(String token, String secret) {
        params.setToken(token, secret);
    }

    /**
     * Runs task on the app's request queue; returns the request id its reports carry. The
     * listener is a screen's MessageCallback, or a transaction that waits for this one.
     */
    public int submit(PendingTask task, TaskListener listener) {
        task.setListener(listener);
        int id = RequestManager.getInstance().executeTask(task);
        manager = task.getTaskManager();
        return id;
    }

    /**
     * Reads a service's error reply: a JSON object with error_code and error (or ret and msg).
     */
    public ApiResult parseResponse(int status, String body) {
        ApiResult result = new ApiResult(-1, status, null, ApiResult.describeCode(status));
        if (body != null) {
            try {
                JSONObject json = new JSONObject(body);
                result.errorCode = json.optString("error_code", json.optString("ret", null));
                result.errorMessage = json.optString("error", json.optString("msg",
                        result.errorMessage));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** Cancels the transaction submit returned requestId for. */
    public void unregister(int requestId) {
        if (manager != null) {
            manager.cancelTask(requestId);
        }
    }
}
