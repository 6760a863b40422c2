package com.caltevan.global.floatingmsgproxy.net.sp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SfSpService: app id, tokens, user info and sending to WeChat. Each request
 * returns its request id and answers later through the callback.
 */
public interface ISfAirMessage extends IInterface {

    public static abstract class Stub extends Binder implements ISfAirMessage {
        private static final String DESCRIPTOR = "com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessage";

        static final int TRANSACTION_GetAppID = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_GetVerifyRet = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_CancelReqestById = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_CancelAllReqest = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_GetAccessToken = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_GetAccessTokenDirect = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_GetAccessTokenPublicDirect = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_SentMsgToWechat = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_GetUserInfo = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_GetRefreshAccessToken = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISfAirMessage asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISfAirMessage) {
                return (ISfAirMessage) iin;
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
                case TRANSACTION_GetAppID: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    ISfAirMessageCallback _arg1 = ISfAirMessageCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = GetAppID(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_GetVerifyRet: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    ISfAirMessageCallback _arg1 = ISfAirMessageCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = GetVerifyRet(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_CancelReqestById: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = CancelReqestById(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_CancelAllReqest: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = CancelAllReqest();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_GetAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    ISfAirMessageCallback _arg1 = ISfAirMessageCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = GetAccessToken(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_GetAccessTokenDirect: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    ISfAirMessageCallback _arg1 = ISfAirMessageCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = GetAccessTokenDirect(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_GetAccessTokenPublicDirect: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    ISfAirMessageCallback _arg1 = ISfAirMessageCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = GetAccessTokenPublicDirect(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_SentMsgToWechat: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    ISfAirMessageCallback _arg1 = ISfAirMessageCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = SentMsgToWechat(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_GetUserInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    ISfAirMessageCallback _arg1 = ISfAirMessageCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = GetUserInfo(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_GetRefreshAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    ISfAirMessageCallback _arg1 = ISfAirMessageCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = GetRefreshAccessToken(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISfAirMessage {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int GetAppID(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException {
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
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_GetAppID, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int GetVerifyRet(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException {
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
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_GetVerifyRet, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean CancelReqestById(int reqID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reqID);
                    mRemote.transact(Stub.TRANSACTION_CancelReqestById, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean CancelAllReqest() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_CancelAllReqest, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int GetAccessToken(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException {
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
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_GetAccessToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int GetAccessTokenDirect(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException {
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
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_GetAccessTokenDirect, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int GetAccessTokenPublicDirect(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException {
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
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_GetAccessTokenPublicDirect, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int SentMsgToWechat(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException {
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
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_SentMsgToWechat, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int GetUserInfo(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException {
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
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_GetUserInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int GetRefreshAccessToken(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException {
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
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_GetRefreshAccessToken, _data, _reply, 0);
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

    public int GetAppID(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException;
    public int GetVerifyRet(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException;
    public boolean CancelReqestById(int reqID) throws RemoteException;
    public boolean CancelAllReqest() throws RemoteException;
    public int GetAccessToken(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException;
    public int GetAccessTokenDirect(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException;
    public int GetAccessTokenPublicDirect(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException;
    public int SentMsgToWechat(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException;
    public int GetUserInfo(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException;
    public int GetRefreshAccessToken(Bundle bParam, ISfAirMessageCallback cb) throws RemoteException;
}
