/*
 * Receiving end of PushCallBack: an implementation extends this class, and onTransact decodes
 * incoming binder transactions and dispatches them to its onMessage or onError. asInterface turns
 * a raw IBinder back into a PushCallBack. It returns the object itself when that object lives in
 * the same process, and a PushCallBackProxy otherwise.
 */
package com.netease.pris.push;

import android.os.Binder;

public abstract class PushCallBackStub extends Binder implements PushCallBack
{

    public PushCallBackStub()
    {
        // Registers this object as the local implementation for DESCRIPTOR, which lets
        // queryLocalInterface in asInterface find it without a proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into a PushCallBack
     * interface, generating a proxy if needed.
     */
    public static PushCallBack asInterface(android.os.IBinder obj)
    {
        if ((obj == null)) {
            return null;
        }
        // This is non-null only when the binder lives in this process. Calls then go straight to
        // the object with no parceling.
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof PushCallBack))) {
            return ((PushCallBack) iin);
        }
        return new PushCallBackProxy(obj);
    }

    public android.os.IBinder asBinder()
    {
        return this;
    }

    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
        throws android.os.RemoteException
    {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onMessage: {
                // Throws SecurityException if the caller's interface token differs from
                // DESCRIPTOR. Arguments are then read in the order the proxy wrote them.
                data.enforceInterface(DESCRIPTOR);
                int account;
                account = data.readInt();
                int folderId;
                folderId = data.readInt();
                int messageId;
                messageId = data.readInt();
                java.lang.String msg;
                msg = data.readString();
                this.onMessage(account, folderId, messageId, msg);
                // Tells the proxy's readException that the call succeeded.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                int account;
                account = data.readInt();
                int folderId;
                folderId = data.readInt();
                int flag;
                flag = data.readInt();
                java.lang.String errorDesc;
                errorDesc = data.readString();
                this.onError(account, folderId, flag, errorDesc);
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled above fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    private static final java.lang.String DESCRIPTOR = "com.netease.pris.push.IPushCallBack";

    /**
     * Transaction codes count up from FIRST_CALL_TRANSACTION in declaration order and must equal
     * the codes PushCallBackProxy sends.
     */
    static final int TRANSACTION_onMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

}
