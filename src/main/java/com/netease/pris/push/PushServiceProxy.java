/*
 * Each of the five PushService methods funnels into call. call writes the interface token and an
 * optional long argument, and for register and unregister only it also writes the callback's
 * binder. It then makes a blocking transact and rethrows any exception the remote side wrote into
 * the reply. The proxy holds no state beyond the remote binder, and each call uses its own pair of
 * parcels.
 */
package com.netease.pris.push;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of PushService in another process: writes each call in the order PushServiceStub
 * reads it.
 */
class PushServiceProxy implements PushService {
    private static final String DESCRIPTOR = "com.netease.pris.push.IPushService";

    private IBinder mRemote;

    PushServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    private void call(int code, Long value, PushCallBack callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (value != null) {
                data.writeLong(value.longValue());
            }
            if (code == PushServiceStub.TRANSACTION_register
                    || code == PushServiceStub.TRANSACTION_unregister) {
                // A null callback is sent as a null binder rather than skipped, so these two codes
                // always carry the binder slot.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            }
            // Flags 0 makes this a two-way call that waits for the reply.
            mRemote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            // The parcels are recycled even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    public void start() throws RemoteException {
        call(PushServiceStub.TRANSACTION_start, null, null);
    }

    public void stop() throws RemoteException {
        call(PushServiceStub.TRANSACTION_stop, null, null);
    }

    public void setInterval(long hour) throws RemoteException {
        call(PushServiceStub.TRANSACTION_setInterval, Long.valueOf(hour), null);
    }

    public void register(PushCallBack callback) throws RemoteException {
        call(PushServiceStub.TRANSACTION_register, null, callback);
    }

    public void unregister(PushCallBack callback) throws RemoteException {
        call(PushServiceStub.TRANSACTION_unregister, null, callback);
    }
}
