/*
 * Receives messages from the GCM layer and sends each one to every PushCallBack registered in the
 * owning PushManagerService. It shares that service's callback list and lock with
 * TransactionListener.
 */
package com.netease.pris.push;

import com.netease.logging.Logger;
import android.content.Context;
import android.os.RemoteException;

import com.netease.pris.push.gcm.MessageListener;

final class GcmListener implements MessageListener {

    final PushManagerService service;

    GcmListener(PushManagerService service) {
        this.service = service;
    }

    @Override
    public void onRegistered(Context context, String deviceId) {

    }

    @Override
    public void onError(Context context, String error) {

    }

    @Override
    public void onUnregistered(Context context, String deviceId) {

    }

    @Override
    public void onMessage(Context context, String message) {
        Logger.log("mGCMResult", "onMessage");
        // The lock is needed because broadcasts may not overlap: if TransactionListener began a
        // broadcast on another thread at the same moment, the second beginBroadcast would throw
        // IllegalStateException.
        synchronized (service.callbacks) {
            // Broadcast to all registered callbacks.
            final int N = service.callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                PushCallBack callback = service.callbacks.getBroadcastItem(i);
                try {
                    // The three int arguments are fixed values here, not taken from the message.
                    // Only the message text comes from GCM.
                    callback.onMessage(1, 2, 3, message);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing the dead
                    // object for us.
                }
            }
            // This must run after every item has been read, or the next beginBroadcast on the
            // shared list fails.
            service.callbacks.finishBroadcast();
        }

    }
}
