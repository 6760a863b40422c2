/*
 * Binder interface with two calls, SendMsgToGear and UpdateStatusForGear, each taking one
 * parcelable and returning an int. A service extends Stub and implements both methods, and a
 * client turns the service's IBinder into an IGearService with asInterface. Across processes, the
 * Proxy writes the interface token, a 1 or 0 presence flag and then the object. Stub.onTransact
 * reads them back in that same order, calls the real method, and writes a no-exception marker plus
 * the int result.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.airmsg.ReplyStatus;

/**
 * 自定义的提供给 gear 的接口文件
 */
public interface IGearService extends IInterface {
    /**
     * 本类的 Binder 实现
     */
    public static abstract class Stub extends Binder implements IGearService {
        /**
         * Token written by the Proxy and checked by the Stub; both sides must use this exact
         * string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.caltevan.global.floatingmsgproxy.richnotification.IGearService";

        /**
         * Transaction codes shared by Proxy and onTransact; their offsets from
         * FIRST_CALL_TRANSACTION must match on both ends of every call.
         */
        static final int TRANSACTION_SendMsgToGear = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_UpdateStatusForGear = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when
            // caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将Ibinder转换成代理实现.
         */
        public static IGearService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself and calls run directly; otherwise
            // the binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGearService) {
                return (IGearService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_SendMsgToGear: {
                    data.enforceInterface(DESCRIPTOR);
                    AirMessage _arg0 = null;
                    // A leading 0 means the caller passed null, and the method is then called with
                    // null.
                    if (0 != data.readInt()) {
                        _arg0 = AirMessage.CREATOR.createFromParcel(data);
                    }
                    int _result = SendMsgToGear(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_UpdateStatusForGear: {
                    data.enforceInterface(DESCRIPTOR);
                    ReplyStatus _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = ReplyStatus.CREATOR.createFromParcel(data);
                    }
                    int _result = UpdateStatusForGear(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGearService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int SendMsgToGear(AirMessage bParam) throws RemoteException {
                // Parcels come from the pool and are recycled in finally, also when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bParam != null) {
                        // Presence flag 1 comes first, then the message; onTransact reads the flag
                        // first to decide whether a message follows.
                        _data.writeInt(1);
                        bParam.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that waits for the reply parcel.
                    mRemote.transact(Stub.TRANSACTION_SendMsgToGear, _data, _reply, 0);
                    // Rethrows an exception that the remote side recorded; on success the int
                    // result follows.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int UpdateStatusForGear(ReplyStatus bParam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bParam != null) {
                        _data.writeInt(1);
                        bParam.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_UpdateStatusForGear, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public int SendMsgToGear(AirMessage bParam) throws RemoteException;
    public int UpdateStatusForGear(ReplyStatus bParam) throws RemoteException;
}
