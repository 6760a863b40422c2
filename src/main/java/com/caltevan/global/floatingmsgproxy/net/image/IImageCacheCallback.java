/*
 * Defines a Binder interface that delivers one image result across processes, with the usual Stub
 * and Proxy pair. The Proxy flattens the five arguments into a Parcel and sends it one-way.
 * Stub.onTransact reads them back in the same order and calls the implementation. Both sides share
 * the descriptor and transaction code, so changing the field order on one side alone corrupts
 * every call.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImageCacheCallback extends IInterface {
	void onImageGetResponse(int reqID, boolean bSuccess, Uri uri, int resultCode, String description) throws RemoteException;
	
	abstract class Stub extends Binder implements IImageCacheCallback {
		private static final String DESCRIPTOR = "com.caltevan.global.floatingmsgproxy.net.image.IImageCacheCallback";

		static final int TRANSACTION_onImageGetResponse = IBinder.FIRST_CALL_TRANSACTION;
		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns the object itself when it lives in this process, found through the descriptor
		 * registered by attachInterface; otherwise it wraps the binder in a Proxy, and a null
		 * binder gives null.
		 */
		public static IImageCacheCallback asInterface(IBinder obj){
			if((obj == null)){
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(((iin != null) && (iin instanceof IImageCacheCallback))){
				return ((IImageCacheCallback) iin);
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
			case TRANSACTION_onImageGetResponse: {
				data.enforceInterface(DESCRIPTOR);
				int reqID = data.readInt();
				// Any non-zero int reads as true; the Proxy writes 1 or 0.
				boolean bSuccess = data.readInt() != 0;
				Uri uri;
				// A leading 0 or 1 flag tells whether a Uri follows, so a null Uri arrives as
				// null.
				if(data.readInt() != 0) {
					uri = Uri.CREATOR.createFromParcel(data);
				} else {
					uri = null;
				}
				int resultCode = data.readInt();
				String description = data.readString();
				// No reply is written because the call is one-way and the sender waits for no
				// result.
				this.onImageGetResponse(reqID, bSuccess, uri, resultCode, description);
				return true;
			} //case TRANSACTION_onImageGetResponse
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			} //switch(code)
		} //onTransact
		
		private static class Proxy implements IImageCacheCallback {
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

			public void onImageGetResponse(int reqID, boolean bSuccess, Uri uri, int resultCode, String description) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(reqID);
					data.writeInt(bSuccess?1:0);
					if(uri != null) {
						data.writeInt(1);
						uri.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeInt(resultCode);
					data.writeString(description);
					// FLAG_ONEWAY with a null reply returns without waiting for the receiver, and
					// exceptions thrown there do not come back to this caller.
					mRemote.transact(Stub.TRANSACTION_onImageGetResponse, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
			
		}
	}
}
