/*
 * Parcelable holder for an application ID reply. Only mAppID is written to a Parcel, and CREATOR
 * reads it back through the private constructor.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;

public final class SfResponseAppID extends SfSpResponse implements Parcelable {
	private String TAG = "SfResponseAppID";

	public int mErrcode;
	public String mAppID;

	public SfResponseAppID() {
	}

	private SfResponseAppID(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(mAppID);
	}

	public void readFromParcel(Parcel in) {
		// Reads the single string that writeToParcel wrote; mErrcode is not in the parcel and
		// stays 0 in the rebuilt copy.
		mAppID = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SfResponseAppID> CREATOR = new Parcelable.Creator<SfResponseAppID>() {
		public SfResponseAppID createFromParcel(Parcel in) {
			return new SfResponseAppID(in);
		}

		public SfResponseAppID[] newArray(int size) {
			return new SfResponseAppID[size];
		}
	};

}
