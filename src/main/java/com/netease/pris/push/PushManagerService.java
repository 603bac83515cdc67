/*
 * Android service that owns the push machinery: the callback list shared by both listeners, the
 * engine reference, and the binder handed to clients. Each start request checks the notification
 * setting. It then either starts the engine and GCM through PushServiceImpl, or stops them and
 * stops itself. Clients bind to get the same binder and register their callbacks on it.
 */
package com.netease.pris.push;

import com.netease.logging.Logger;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.netease.framework.task.TaskListener;
import com.netease.pris.push.gcm.MessageListener;
import com.netease.pris.push.link.PushLinkService;

public class PushManagerService extends Service {

    /**
     * Set in onCreate and onStart and never cleared, so getInstance keeps returning this object
     * after onDestroy.
     */
    private static PushManagerService instance;

    /**
     * GcmListener and TransactionListener broadcast over this list, and PushServiceImpl registers
     * and unregisters on it. It drops callbacks whose process has died.
     */
    RemoteCallbackList<PushCallBack> callbacks = new RemoteCallbackList<PushCallBack>();

    private PushServiceStub serviceBinder = new PushServiceImpl(this);

    TaskListener transactionListener = new TransactionListener(this);

    /**
     * Null while push is stopped: PushServiceImpl.start sets it and stop clears it.
     */
    PushLinkService engine;

    MessageListener gcmListener = new GcmListener(this);

    public static PushManagerService getInstance() {
        if (instance == null) {
            // Static helpers such as PushDeviceInfo depend on this, so they fail before the
            // service is first created.
            throw new NullPointerException("PushManagerService not run!!!");
        }
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("PushManagerService", "onBind");
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.log("PushManagerService", "service onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.log("PushManagerService", "onDestroy");
        // After a stop (push turned off) engine is null, so the engine and GCM are not stopped twice.
        if (engine != null) {
            try {
                serviceBinder.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unregisters every callback and makes later register calls on this list fail.
        callbacks.kill();

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        instance = this;
        Logger.log("PushManagerService", "onStart");
        boolean enable = PushDeviceInfo.isPushEnabled();
        if (!enable) {
            try {
                serviceBinder.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Stop runs first, so the engine session and GCM are shut down before the service
            // ends.
            stopSelf();
        } else {
            try {
                serviceBinder.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY asks the system to recreate the service after it is killed. onStart ignores
        // the intent, so the null intent of such a restart does no harm.
        return START_STICKY;
    }
}
