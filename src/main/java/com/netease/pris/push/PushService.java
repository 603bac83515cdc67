/*
 * Binder interface clients use to control the push service. Through it they start and stop push,
 * pass an interval to the running engine, and add or remove PushCallBack listeners.
 */
package com.netease.pris.push;

public interface PushService extends android.os.IInterface {
    public void start() throws android.os.RemoteException;

    public void stop() throws android.os.RemoteException;

    public void setInterval(long hour) throws android.os.RemoteException;

    public void register(PushCallBack callback) throws android.os.RemoteException;

    public void unregister(PushCallBack callback) throws android.os.RemoteException;
}
