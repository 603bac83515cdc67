/*
 * Binder interface through which the push service delivers incoming messages and errors to
 * clients. Each call can fail with RemoteException when the client's process is gone.
 */
package com.netease.pris.push;

import android.os.IInterface;
import android.os.RemoteException;

public interface PushCallBack extends IInterface {

    public void onMessage(int account, int folderId, int messageId, String msg)
            throws RemoteException;

    public void onError(int account, int folderId, int flag, String errorDesc)
            throws RemoteException;
}
