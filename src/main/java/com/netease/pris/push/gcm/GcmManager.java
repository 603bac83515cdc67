/*
 * Drives GCM registration as a process-wide singleton. register() checks the setup, then either
 * asks GCM for a registration ID or, when one is already cached, reports it to the push server on
 * a background thread. While a GCM registration is in flight the registering flag is set, and
 * further register() calls are deferred by posting a retry message that ManagerHandler handles.
 * The callbacks forwarded from GCMIntentService clear the flag, and all except onRecoverableError
 * pass results to the MessageListener. shutdown() drops pending retries and unregisters from the
 * push server.
 */
package com.netease.pris.push.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.netease.pris.util.StringUtils;

/**
 * Gcm管理类
 *
 */
public class GcmManager {

    /**
     * Message code shared with ManagerHandler to mark deferred register() retries.
     */
    static final int RETRY_WHAT = 1000;
    private static final int RETRY_DELAY = 2000;

    private static GcmManager instance;

    private boolean registering = false;

    private final Object registeringLock = new Object();

    Context context;

    private Handler handler = new ManagerHandler(this);

    private MessageListener listener;

    private GcmManager(final Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is kept for the singleton's lifetime, and later
     * arguments are ignored.
     */
    public static synchronized GcmManager getInstance(final Context context) {
        if (null == instance) {
            instance = new GcmManager(context);
        }
        return instance;
    }

    private void requireNonNull(final Object object, final String message) {
        if (null == object) {
            throw new NullPointerException("null Exception:" + message);
        }
    }

    void dispatchMessage(Context context, String message) {
        if (null != listener) {
            listener.onMessage(context, message);
        }
    }

    public void setListener(final MessageListener listener) {
        this.listener = listener;
    }

    /**
     * 注册到应用服务器
     * @param context {@link Context}
     */
    public void register(final Context context) {

        // Any setup failure, including a listener that has not been set, makes register() return
        // silently with no retry queued.
        try {
            // Make sure the GCM-specific sender id has been set
            requireNonNull(GcmConfig.SENDER_ID, "SENDER_ID");

            // Make sure the callback is set.
            requireNonNull(listener, "result callback");

            // Check if this device supports GCM.
            GCMRegistrar.checkDevice(this.context);

            // Check manifest for permissions and receiver and service tags
            GCMRegistrar.checkManifest(this.context);

        } catch (Exception e) {
            return;
        }

        synchronized (registeringLock) {
            Log.e("GCMService", " " + registering);
            // Instead of starting an overlapping registration, one retry is queued 2000 ms later.
            // Removing earlier retry messages first keeps only one pending.
            if (registering) {
                // Retry later
                handler.removeMessages(RETRY_WHAT);
                Message message = handler.obtainMessage(RETRY_WHAT);
                handler.sendMessageDelayed(message, RETRY_DELAY);
                return;
            }
        }

        // register on GCM for a registration ID
        final String regId = GCMRegistrar.getRegistrationId(this.context);
        // An empty ID means GCM has no registration yet. The result then arrives asynchronously
        // through the GCMIntentService callbacks, which clear the flag.
        if (regId.equals(GcmConfig.EMPTY)) {
            synchronized (registeringLock) {
                registering = true;
            }
            GCMRegistrar.register(this.context, GcmConfig.SENDER_ID);
        } else {
            // register on the push server
            new Thread(new RegisterTask(this, regId)).start();
        }
    }

    void onRecoverableError(final Context context, final String errorId) {
        synchronized (registeringLock) {
            registering = false;
        }
    }

    public void shutdown(final Context context) {

        // Dropping queued retries first stops a deferred register() from running after shutdown
        // has begun.
        handler.removeMessages(RETRY_WHAT);

        String regId = GCMRegistrar.getRegistrationId(this.context);

        if (!StringUtils.isEmpty(regId)) {
            new Thread(new UnregisterTask(this, regId)).start();
        }

        try {
            GCMRegistrar.onDestroy(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void onError(Context context, String errorId) {
        if (null != listener) {
            listener.onError(context, errorId);
        }
        synchronized (registeringLock) {
            registering = false;
        }
    }

    void onRegistered(final Context context, final String regId) {
        if (null != listener) {
            listener.onRegistered(context, regId);
        }
        synchronized (registeringLock) {
            registering = false;
        }
    }

    void onUnregistered(final Context context, final String regId) {
        if (null != listener) {
            listener.onUnregistered(context, regId);
        }
        synchronized (registeringLock) {
            registering = false;
        }
    }

}
