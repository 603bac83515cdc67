/*
 * Receives results from the push engine and passes them to every registered PushCallBack:
 * successes go out as onMessage and failures as onError. It shares PushManagerService's callback
 * list and lock with GcmListener.
 */
package com.netease.pris.push;

import com.netease.logging.Logger;
import android.os.RemoteException;

import com.netease.framework.task.TaskListener;

final class TransactionListener implements TaskListener {

    final PushManagerService service;

    TransactionListener(PushManagerService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(int account, int folderId, int messageId, Object message) {
        Logger.log("PushManagerService", "onTransactionMessage:" + message);
        // The lock keeps this broadcast from overlapping with GcmListener's. A second
        // beginBroadcast before finishBroadcast throws IllegalStateException.
        synchronized (service.callbacks) {
            // Broadcast to all registered callbacks.
            final int N = service.callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                PushCallBack callback = service.callbacks.getBroadcastItem(i);
                try {
                    // Passes the engine's account, folder and message ids through unchanged. The
                    // message object is cast to String.
                    callback.onMessage(account, folderId, messageId, (String) message);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing the dead
                    // object for us.
                }
            }
            // Releases the broadcast snapshot so the next broadcast can begin.
            service.callbacks.finishBroadcast();
        }
    }

    @Override
    public void onFailure(int account, int folderId, int flag, Object error) {
        Logger.log("PushManagerService", "onTransactionError");
        synchronized (service.callbacks) {
            // Broadcast to all registered callbacks.
            final int N = service.callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                PushCallBack callback = service.callbacks.getBroadcastItem(i);
                try {
                    // Failures follow the same path, with the flag forwarded in the third slot and
                    // the error cast to String.
                    callback.onError(account, folderId, flag, (String) error);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing the dead
                    // object for us.
                }
            }
            service.callbacks.finishBroadcast();
        }
    }

}
