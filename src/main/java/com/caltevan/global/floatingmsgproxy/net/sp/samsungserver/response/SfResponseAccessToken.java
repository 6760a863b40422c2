/*
 * Parcelable holder for an access-token reply. The access token, refresh token, lifetime, open ID
 * and scope are written to a Parcel, and CREATOR rebuilds an instance through the private
 * constructor, which reads them back.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;

public final class SfResponseAccessToken extends SfSpResponse implements Parcelable {
	private String TAG = "SfResponseAppID";

	public String mAccessToken;
	public String mRefreshToken;
	public long mExpiresIn;
	public String mOpenID;
	public String mScope;
	public long mErrcode;
	public String mErrmsg;
	public String mTimeStamp;

	public SfResponseAccessToken() {
	}

	private SfResponseAccessToken(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// Only these five fields are written, so mErrcode, mErrmsg and mTimeStamp keep their
		// defaults in a copy read from a parcel.
		out.writeString(mAccessToken);
		out.writeString(mRefreshToken);
		out.writeLong(mExpiresIn);
		out.writeString(mOpenID);
		out.writeString(mScope);
	}

	public void readFromParcel(Parcel in) {
		// A Parcel has no field names, so reads must follow the write order exactly: string,
		// string, long, string, string.
		mAccessToken = in.readString();
		mRefreshToken = in.readString();
		mExpiresIn = in.readLong();
		mOpenID  = in.readString();
		mScope = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SfResponseAccessToken> CREATOR = new Parcelable.Creator<SfResponseAccessToken>() {
		public SfResponseAccessToken createFromParcel(Parcel in) {
			return new SfResponseAccessToken(in);
		}

		public SfResponseAccessToken[] newArray(int size) {
			return new SfResponseAccessToken[size];
		}
	};

}
