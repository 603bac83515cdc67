/*
 * Keeps one shared, synchronized list of ResponseListener objects and passes on each report that
 * MessageCallback hands it. dispatch picks the callback by the runtime type of the data.
 */
package com.netease.note.core;

import java.util.ArrayList;

/**
 * The screens that follow every social transaction (account bound, note saved, error). Reports
 * reach them through MessageCallback, on the main thread.
 */
public class ListenerRegistry {
    private static ListenerRegistry instance;

    private final ArrayList<ResponseListener> listeners = new ArrayList<ResponseListener>();

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * Null and an already registered listener are ignored, so each listener gets a report once.
     */
    public synchronized void addListener(ResponseListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(ResponseListener l) {
        listeners.remove(l);
    }

    void dispatch(int id, int type, Object data) {
        ResponseListener[] all;
        synchronized (this) {
            // Copying under the lock and calling listeners outside it lets a listener add or
            // remove itself during dispatch without a ConcurrentModificationException on the list.
            all = listeners.toArray(new ResponseListener[listeners.size()]);
        }
        for (ResponseListener l : all) {
            // Data of any other type, null included, reaches no listener method.
            if (data instanceof RequestInfo) {
                l.onTransactionUpdate(id, type, (RequestInfo)data);
            } else if (data instanceof SyncItem) {
                l.onItemUpdate(id, type, (SyncItem)data);
            } else if (data instanceof ApiResult) {
                l.onRequestFailed(id, type, (ApiResult)data);
            }
        }
    }
}
