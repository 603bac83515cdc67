/*
 * Service side of the PushService binder: onTransact decodes each incoming transaction and calls
 * the matching method on the subclass, which is PushServiceImpl for this service. asInterface
 * gives callers the local object when it is in the same process, and a PushServiceProxy otherwise.
 */
package com.netease.pris.push;

import android.os.Binder;

public abstract class PushServiceStub extends Binder implements PushService
{

    public PushServiceStub()
    {
        // Lets queryLocalInterface find this object, so same-process callers skip parceling.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into a PushService interface,
     * generating a proxy if needed.
     */
    public static PushService asInterface(android.os.IBinder obj)
    {
        if ((obj == null)) {
            return null;
        }
        // Non-null only for a binder in this process, which is then returned as is.
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof PushService))) {
            return ((PushService) iin);
        }
        return new PushServiceProxy(obj);
    }

    public android.os.IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
        throws android.os.RemoteException
    {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_start: {
                // Each case first checks the interface token, throwing SecurityException on a
                // mismatch, and then reads the arguments in the order the caller wrote them.
                data.enforceInterface(DESCRIPTOR);
                this.start();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stop: {
                data.enforceInterface(DESCRIPTOR);
                this.stop();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setInterval: {
                data.enforceInterface(DESCRIPTOR);
                // Reads one long and forwards it as the interval.
                this.setInterval(data.readLong());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_register: {
                data.enforceInterface(DESCRIPTOR);
                // The client's callback arrives as a binder and is wrapped into a PushCallBack. A
                // null binder yields null, which register skips.
                this.register(PushCallBackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregister: {
                data.enforceInterface(DESCRIPTOR);
                // Unregistering with a fresh wrapper still works, because the callback list
                // matches on the underlying binder.
                this.unregister(PushCallBackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    private static final java.lang.String DESCRIPTOR = "com.netease.pris.push.IPushService";

    /**
     * Codes count up from FIRST_CALL_TRANSACTION in declaration order and must match what the
     * calling side sends.
     */
    static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_setInterval = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

    static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

    static final int TRANSACTION_unregister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

}
