/*
 * Defines a Binder interface through which a client registers an IImageCacheCallback, requests
 * images by app ID and URL, and cancels them all or by request ID. Each Proxy method writes the
 * interface token and arguments into a pooled Parcel and transacts synchronously. It then reads an
 * exception marker and a result from the reply. Stub.onTransact mirrors each step in the same
 * order and calls the implementation. Results travel as ints, booleans as 1 or 0, and the callback
 * as a binder that the receiver turns back into an IImageCacheCallback.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImageCacheService extends IInterface {
	int registerCallback(IImageCacheCallback cb) throws RemoteException;
	void unregisterCallback(IImageCacheCallback cb) throws RemoteException;
	int getImage(int appID, String photoURL) throws RemoteException;
	boolean cancelAllImages(int appID) throws RemoteException;
	boolean cancelImageByReqId(int appID, int reqID) throws RemoteException;
	
	abstract class Stub extends Binder implements IImageCacheService {
		private static final String DESCRIPTOR = "com.caltevan.global.floatingmsgproxy.net.image.IImageCacheService";
		
		/**
		 * Codes are FIRST_CALL_TRANSACTION plus 0 to 4; both sides must use the same numbering, or
		 * calls reach the wrong method.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getImage = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_cancelAllImages = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_cancelImageByReqId = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Hands back the local object for a same-process binder, a Proxy for a remote one, and
		 * null for null.
		 */
		public static IImageCacheService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(((iin != null) && (iin instanceof IImageCacheService))){
				return ((IImageCacheService) iin);
			}
			return new Proxy(obj);
		}
		
		public IBinder asBinder(){
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				// asInterface gives a Proxy through which the service can reach a remote client,
				// or null if the client sent no callback.
				IImageCacheCallback cb = IImageCacheCallback.Stub.asInterface(data.readStrongBinder());
				int result = this.registerCallback(cb);
				// writeNoException must come before the result, since the Proxy calls
				// readException before readInt.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			} //case TRANSACTION_registerCallback
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				IImageCacheCallback cb = IImageCacheCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(cb);
				reply.writeNoException();
				return true;
			} //case TRANSACTION_unregisterCallback
			case TRANSACTION_getImage: {
				data.enforceInterface(DESCRIPTOR);
				int appID = data.readInt();
				String url = data.readString();
				int result = this.getImage(appID, url);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			} //case transaction_getImage
			case TRANSACTION_cancelAllImages: {
				data.enforceInterface(DESCRIPTOR);
				int appID = data.readInt();
				boolean result = this.cancelAllImages(appID);
				reply.writeNoException();
				// Booleans go as 1 or 0; the Proxy reads any non-zero as true.
				reply.writeInt(result?1:0);
				return true;
			} // case transaction_cancelAllImages
			case TRANSACTION_cancelImageByReqId: {
				data.enforceInterface(DESCRIPTOR);
				int appID = data.readInt();
				int reqID = data.readInt();
				boolean result = this.cancelImageByReqId(appID, reqID);
				reply.writeNoException();
				reply.writeInt(result?1:0);
				return true;
			} // case transaction_cancelImageByReqId
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			} // switch (code) 
		} //onTransact
		
		private static class Proxy implements IImageCacheService {
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public int registerCallback(IImageCacheCallback cb) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than failing here.
					data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					// Flags 0 makes the call synchronous: transact waits until the Stub has filled
					// the reply.
					mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					// Rethrows an exception written by the remote side, before any result is read.
					reply.readException();
					result = reply.readInt();
				} finally {
					// Both parcels go back to the pool on every exit, including when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public void unregisterCallback(IImageCacheCallback cb) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
					// Only the exception marker is read here, since the Stub writes no result for
					// this call.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public int getImage(int appID, String photoURL) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appID);
					// A null URL survives the trip, since writeString and readString carry null.
					data.writeString(photoURL);
					mRemote.transact(Stub.TRANSACTION_getImage, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			public boolean cancelAllImages(int appID) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appID);
					mRemote.transact(Stub.TRANSACTION_cancelAllImages, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			public boolean cancelImageByReqId(int appID, int reqID) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appID);
					data.writeInt(reqID);
					mRemote.transact(Stub.TRANSACTION_cancelImageByReqId, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

		}
	}
}
