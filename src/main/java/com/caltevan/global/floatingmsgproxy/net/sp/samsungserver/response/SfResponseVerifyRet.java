/*
 * Parcelable holder for a verify result. Only mVerifyRet is written to a Parcel, and CREATOR reads
 * it back through the private constructor.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;

public final class SfResponseVerifyRet extends SfSpResponse implements Parcelable {
	private String TAG = "SfResponseAppID";

	public int mVerifyRet;
	public int mErrcode;

	public SfResponseVerifyRet() {
	}

	private SfResponseVerifyRet(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(mVerifyRet);
	}

	public void readFromParcel(Parcel in) {
		// Reads the single int that writeToParcel wrote; mErrcode is not in the parcel and stays 0
		// in the rebuilt copy.
		mVerifyRet= in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SfResponseVerifyRet> CREATOR = new Parcelable.Creator<SfResponseVerifyRet>() {
		public SfResponseVerifyRet createFromParcel(Parcel in) {
			return new SfResponseVerifyRet(in);
		}

		public SfResponseVerifyRet[] newArray(int size) {
			return new SfResponseVerifyRet[size];
		}
	};

}
