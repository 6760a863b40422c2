/*
 * Holds one user-profile reply, with every field stored as a string, including subscribe status,
 * sex and subscribe time. Replies are chained through mNext. The chain is copied across Android
 * Parcels: each node writes its ten strings and then its successor, and readFromParcel reads them
 * back in that order.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;

public final class SfWcResponseUserInfo extends SfSpResponse implements Parcelable {
	///////////////////////////////////////////////////////////////
	////////////////////////// Variables //////////////////////////
	///////////////////////////////////////////////////////////////
    private String TAG = "SfWcResponseUserInfo";
    
    /**
     * These values are kept as text exactly as received, so callers must convert any numeric
     * meaning themselves.
     */
    public String mSubscribe;
    public String mOpenID;
    public String mNickname;
    public String mSex;
    public String mLanguage;
    public String mCity;
    public String mProvince;
    public String mCountry;
    public String mHeadimgurl;
    public String mSubscribe_time;
    
     // next response in the chain, if any
   	public SfWcResponseUserInfo mNext;
    
	///////////////////////////////////////////////////////////////
	////////////////////////// define Method //////////////////////////
	///////////////////////////////////////////////////////////////
	public SfWcResponseUserInfo() {

	}

	private SfWcResponseUserInfo(Parcel in) {
		readFromParcel(in);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// The ten strings are written in a fixed order that readFromParcel must mirror. Swapping
		// two lines on only one side would silently exchange their values.
		out.writeString(mSubscribe);
		out.writeString(mOpenID);
		out.writeString(mNickname);
		out.writeString(mSex);
		out.writeString(mLanguage);
		out.writeString(mCity);
		out.writeString(mProvince);
		out.writeString(mCountry);
		out.writeString(mHeadimgurl);
		out.writeString(mSubscribe_time);
		// Recursive write of the successor. A null successor is written as a marker that reads
		// back as null.
		out.writeParcelable(mNext, flag);
	}

	public void readFromParcel(Parcel in) {
		mSubscribe = in.readString();
		mOpenID = in.readString();
		mNickname = in.readString();
		mSex = in.readString();
		mLanguage = in.readString();
		mCity = in.readString();
		mProvince = in.readString();
		mCountry = in.readString();
		mHeadimgurl = in.readString();
		mSubscribe_time = in.readString();
		// The class loader lets Parcel locate this type's CREATOR for the nested node.
		mNext = in.readParcelable(SfWcResponseUserInfo.class.getClassLoader());
	}

	/**
	 * Parcel uses this to recreate profiles. The private constructor calls readFromParcel.
	 */
	public static final Parcelable.Creator<SfWcResponseUserInfo> CREATOR = new Parcelable.Creator<SfWcResponseUserInfo>() {
		 @Override
		public SfWcResponseUserInfo createFromParcel(Parcel in) {
			return new SfWcResponseUserInfo(in);
		}

		 @Override
		public SfWcResponseUserInfo[] newArray(int size) {
			return new SfWcResponseUserInfo[size];
		}

	};
}
