package com.caltevan.global.floatingmsgproxy.net.sp;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback through which a response to an earlier request is delivered. The wire layout
 * written by Proxy.onResponse must match the read order in Stub.onTransact field for field.
 */
public interface ISfAirMessageCallback extends IInterface {
    /**
     * The SP or Server will invoke this method when the request has been handled,
     * you should do your logic code in this callback.
     * @param reqID The SF Proxy-side ID which issued to identify one/un-specify service.
     * @param bSuccess The request is successfully or not. True means successfully, and False means failure.
     * @param httpCode The HTTP status of the response.
     * @param errorCode The error code which unique identifies each error. Valid actually only when  bSuccess is  false.
     * @param errorMsg The detail description of the error context. Valid actually only when  bSuccess is  false.
     * @param result The URL link of request. Valid actually only when  bSuccess is  true.
     * @param wz 预留字段，暂可不关心
     */
    public void onResponse(int reqID, boolean bSuccess, int httpCode, int errorCode, String errorMsg, Uri result, Map wz) throws RemoteException;

    public static abstract class Stub extends Binder implements ISfAirMessageCallback {
        private static final String DESCRIPTOR = "com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessageCallback";
        /**
         * Transaction code shared by Proxy and Stub; changing it on only one side breaks dispatch.
         */
        static final int TRANSACTION_onResponse = 1;
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISfAirMessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISfAirMessageCallback) {
                return ((ISfAirMessageCallback) iin);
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
                case TRANSACTION_onResponse: {
                    // Rejects parcels whose interface token is not DESCRIPTOR, so a caller of
                    // another interface cannot reach onResponse.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    // The boolean travels as an int; any nonzero value reads as true.
                    _arg1 = (0 != data.readInt());
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    java.lang.String _arg4;
                    _arg4 = data.readString();
                    android.net.Uri _arg5;
                    // A leading int flag marks whether a Uri follows: 1 means a parceled Uri, 0
                    // means null.
                    if ((0 != data.readInt())) {
                        _arg5 = android.net.Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg5 = null;
                    }
                    // The map is read with this class's loader, so map values must be types that
                    // loader can resolve.
                    Map mapValue = data.readHashMap(getClass().getClassLoader());

                    // No reply is written because the proxy sends the call one-way.
                    this.onResponse(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5,mapValue);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISfAirMessageCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResponse(int reqID, boolean bSuccess, int httpCode, int errorCode, String errorMsg, Uri result, Map wz) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reqID);
                    _data.writeInt(((bSuccess) ? (1) : (0)));
                    _data.writeInt(httpCode);
                    _data.writeInt(errorCode);
                    _data.writeString(errorMsg);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeMap(wz);
                    // FLAG_ONEWAY makes the call return without waiting for the receiver, so
                    // exceptions thrown in the remote onResponse never reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onResponse, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled even if writing or transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
