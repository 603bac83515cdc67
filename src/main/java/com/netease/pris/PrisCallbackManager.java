package com.netease.pris;

import android.os.Handler;

import com.netease.framework.task.TaskListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Takes task results, which may arrive on any thread, and replays them to every registered
 * PrisCallback through a Handler.
 */
public class PrisCallbackManager implements TaskListener {
    /**
     * Message 1 (from onFailure) ends in handleCallback; message 2 (from onSuccess) ends in
     * handleCallbackData.
     */
    private static final int MSG_DISPATCH = 1;
    private static final int MSG_DISPATCH_DIRECT = 2;
    
    HashSet callbacks = new HashSet();
    /**
     * The handler is bound to the main Looper, so listener hooks run on the main thread whichever
     * thread builds this manager.
     */
    Handler handler = new PrisCallbackHandler(this);
    
    final void dispatchToListeners(int callbackType, int code, int subcode, Object data) {
        // iterate over a copy so callbacks may be added or removed while dispatching
        List snapshot = new LinkedList();
        snapshot.addAll(callbacks);
        
        int len = snapshot.size();
        if (len > 0) {
            // Each listener's exception is printed and swallowed, so later listeners still get the
            // event.
            for (Iterator itr = snapshot.iterator(); itr.hasNext();) {
                try {
                    ((PrisCallback) itr.next()).onCallbackDispatch(callbackType, code, subcode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    final void dispatchToListenersDirect(int callbackType, int code, int subcode, Object data) {
        List snapshot = new LinkedList();
        snapshot.addAll(callbacks);
        
        int len = snapshot.size();
        if (len > 0) {
            for (Iterator itr = snapshot.iterator(); itr.hasNext();) {
                try {
                    ((PrisCallback) itr.next()).onCallbackEvent(callbackType, code, subcode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * The HashSet keeps one entry per callback, so adding the same instance twice registers it
     * once. Null is ignored.
     */
    public void addCallback(PrisCallback callback) {
        if (callback != null) callbacks.add(callback);
    }
    
    @Override
    public synchronized void onSuccess(int err, int type, int id, Object data) {
        CallbackPayload pl = new CallbackPayload(err, data);
        // The handler passes type, id and then err in that order. handleCallbackData
        // therefore sees type as its type, id as its code and err as its subcode.
        handler.obtainMessage(MSG_DISPATCH_DIRECT, type, id, pl).sendToTarget();
    }
    
    public void removeCallback(PrisCallback callback) {
        if (callback != null) callbacks.remove(callback);
    }

    @Override
    public synchronized void onFailure(int err, int type, int id, Object data) {
        CallbackPayload pl = new CallbackPayload(err, data);
        handler.obtainMessage(MSG_DISPATCH, type, id, pl).sendToTarget();
    }
    
}
