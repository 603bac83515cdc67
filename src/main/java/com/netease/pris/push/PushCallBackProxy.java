/*
 * Proxy for a PushCallBack that lives in another process. Each call packs its arguments into a
 * Parcel and sends them over the binder under the matching PushCallBackStub transaction code, and
 * the stub unpacks them in the same order.
 */
package com.netease.pris.push;

class PushCallBackProxy implements PushCallBack {

    private android.os.IBinder mRemote;

    PushCallBackProxy(android.os.IBinder remote) {
        mRemote = remote;
    }

    public android.os.IBinder asBinder() {
        return mRemote;
    }

    public java.lang.String getInterfaceDescriptor() {
        return "com.netease.pris.push.IPushCallBack";
    }

    public void onMessage(int account, int folderId, int messageId, java.lang.String detail)
            throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            // The token, three ints and string are written in exactly the order
            // PushCallBackStub.onTransact reads them, so reordering either side garbles the call.
            // The token lets the stub reject parcels meant for another interface.
            data.writeInterfaceToken("com.netease.pris.push.IPushCallBack");
            data.writeInt(account);
            data.writeInt(folderId);
            data.writeInt(messageId);
            data.writeString(detail);
            // Flags 0 makes the call synchronous, so it blocks until the remote side has run
            // onMessage.
            mRemote.transact(PushCallBackStub.TRANSACTION_onMessage, data, reply, 0);
            // Rethrows any exception the remote onTransact recorded in the reply.
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    public void onError(int account, int folderId, int extra, java.lang.String detail)
            throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken("com.netease.pris.push.IPushCallBack");
            data.writeInt(account);
            data.writeInt(folderId);
            data.writeInt(extra);
            data.writeString(detail);
            // This uses the same parcel layout as onMessage, sent under the onError code so the
            // stub dispatches it to onError.
            mRemote.transact(PushCallBackStub.TRANSACTION_onError, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
