/*
 * Carries the error code and message returned after sending a message, chained through mNext. The
 * chain is copied across Android Parcels by writing the two fields and then the successor, and
 * reading them back in the same order.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;

public final class SfWcResponseSendMsg extends SfSpResponse implements Parcelable {

	///////////////////////////////////////////////////////////////
	////////////////////////// Variables //////////////////////////
	///////////////////////////////////////////////////////////////
    private String TAG = "SfWcResponseSendMsg";
    
    public int mErrcode;
    public String mErrmsg;
    
     // next response in the chain, if any
   	public SfWcResponseSendMsg mNext;
    
	///////////////////////////////////////////////////////////////
	////////////////////////// define Method //////////////////////////
	///////////////////////////////////////////////////////////////


	public SfWcResponseSendMsg() {

	}

	private SfWcResponseSendMsg(Parcel in) {
		readFromParcel(in);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// The write order must match readFromParcel field for field. The code is written first,
		// then the message, then the rest of the chain.
		out.writeInt(mErrcode);
		out.writeString(mErrmsg);
		// Recursive write of the successor. A null successor becomes a marker that reads back as
		// null.
		out.writeParcelable(mNext, flag);
	}

	public void readFromParcel(Parcel in) {
		mErrcode = in.readInt();
		mErrmsg = in.readString();
		// The class's own loader is what lets the nested node's CREATOR be found.
		mNext = in.readParcelable(SfWcResponseSendMsg.class.getClassLoader());
	}

	public static final Parcelable.Creator<SfWcResponseSendMsg> CREATOR = new Parcelable.Creator<SfWcResponseSendMsg>() {
		 @Override
		public SfWcResponseSendMsg createFromParcel(Parcel in) {
			return new SfWcResponseSendMsg(in);
		}

		 @Override
		public SfWcResponseSendMsg[] newArray(int size) {
			return new SfWcResponseSendMsg[size];
		}

	};
}
