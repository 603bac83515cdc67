package com.netease.pris.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.netease.logging.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /** TAG */
    private static final String TAG = "GCMIntentService";

    /**
     * 构造方法
     */
    public GCMIntentService() {
        // The base class uses this sender id when it registers with GCM.
        super(GcmConfig.SENDER_ID);
    }

    /**
     * 当删除消息时的回调
     * @param context {@link Context}
     * @param total 消息总数目
     */
    @Override
    protected void onDeletedMessages(final Context context, final int total) {
        Logger.log(TAG, "Received deleted messages notification");
    }

    /**
     * 错误处理
     * @param context {@link Context}
     * @param errorId 错误码
     */
    @Override
    public void onError(final Context context, final String errorId) {
        Logger.log(TAG, "Received error: " + errorId);
        GcmManager.getInstance(context).onError(context, errorId);
    }

    /**
     * 收到消息
     * @param context {@link Context}
     * @param intent {@link Intent}
     */
    @Override
    protected void onMessage(final Context context, final Intent intent) {
        Logger.log(TAG, "Received message");

        Bundle extra = intent.getExtras();
        if (null == extra) {
            return;
        }

        // Each extra is copied as a string into one flat JSON object; extras that are not strings
        // give null and are left out.
        Iterator<String> iterator = extra.keySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (null != iterator && iterator.hasNext()) {
            String key = iterator.next();
            try {
                jsonObject.put(key, extra.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String msg = jsonObject.toString();
        Logger.log(TAG, "push message:" + msg);
        // The listener gets the JSON text, not the Bundle.
        GcmManager.getInstance(context).dispatchMessage(context, msg);
    }

    /** 可恢复错误回调 */
    @Override
    protected boolean onRecoverableError(final Context context, final String errorId) {
        GcmManager.getInstance(context).onRecoverableError(context, errorId);
        // Returning false tells the base class not to retry by itself; GcmManager only clears its
        // registering flag.
        return false;
    }

    /**
     * 注册回调
     * @param context {@link Context}
     * @param regId 注册ID
     */
    @Override
    protected void onRegistered(final Context context, final String regId) {
        Logger.log(TAG, "Device onRegistered: regId = " + regId);
        // Push-server registration, with its retries and sleeps, runs synchronously on this
        // service's worker thread.
        ServerUtilities.register(context, regId);
        GcmManager.getInstance(context).onRegistered(context, regId);
    }

    /**
     * 注销回调
     * @param context {@link Context}
     * @param regId 注册ID
     */
    @Override
    protected void onUnregistered(final Context context, final String regId) {
        Logger.log(TAG, "Device onUnregistered");
        // The push server is told only if an earlier registration there succeeded.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, regId);
        } else {
            // This callback results from the call to unregister made
            // when the registration to the server failed.
            Logger.log(TAG, "Ignoring unregister callback");
        }
        GcmManager.getInstance(context).onUnregistered(context, regId);
    }

}
