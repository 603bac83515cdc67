/*
 * Runs task results on the main thread, reading arg1 as the type, arg2 as the id and obj as a
 * CallbackPayload. what 1, posted by onFailure, goes to dispatchToListenersDirect, and what 2,
 * posted by onSuccess, goes to dispatchToListeners.
 */
package com.netease.pris;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PrisCallbackHandler extends Handler {
    final PrisCallbackManager dispatcher;
    
    PrisCallbackHandler(PrisCallbackManager d) {
        super(Looper.getMainLooper());
        dispatcher = d;
    }
    
    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
            case 1:
                dispatcher.dispatchToListenersDirect(msg.arg1, msg.arg2, 
                        ((CallbackPayload) msg.obj).code, 
                        ((CallbackPayload) msg.obj).payload);
                break;
                
            case 2:
                dispatcher.dispatchToListeners(msg.arg1, msg.arg2, 
                        ((CallbackPayload) msg.obj).code, 
                        ((CallbackPayload) msg.obj).payload);
                break;
                
            default: break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
