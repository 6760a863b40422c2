/*
 * Holds one parsed access-token reply: the token, its lifetime, the refresh token, openid and
 * scope. Replies can be linked into a singly linked chain through mNext. The chain can be logged
 * node by node with token values masked. It also travels across Android Parcels: writeToParcel
 * writes the fields and then the next node, and readFromParcel reads them back in the same order,
 * so the whole chain is copied recursively.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public final class SfWcResponseAccessToken extends SfSpResponse implements Parcelable {
	public interface ACCESS_TOKEN {
		public static final String ACCESS_TOKEN = "access_token";
		public static final String EXPIRES_IN = "expires_in";
		public static final String REFRESH_TOKEN = "refresh_token";
		public static final String OPENID = "openid";
		public static final String SCOPE = "scope";
	}
	///////////////////////////////////////////////////////////////
	////////////////////////// Variables //////////////////////////
	///////////////////////////////////////////////////////////////
    private String TAG = "SfWcResponseAccessToken";
    
    public String mAccessToken;
    public long mExpiresIn;
    public String mRefreshToken;
    public String mOpenID;
    public String mScope;
    
     // next response in the chain, if any
   	public SfWcResponseAccessToken mNext;
    
	///////////////////////////////////////////////////////////////
	////////////////////////// define Method //////////////////////////
	///////////////////////////////////////////////////////////////
    public void printResult(SfWcResponseAccessToken result) {
    	if (result != null) {
        	Log.d(TAG, "##SfWcResponseAccessToken## Print_Reuslt__Start______");
        	// Token values are not logged. The log shows only whether each one is null or set.
        	Log.d(TAG, ACCESS_TOKEN.ACCESS_TOKEN + "=" + (result.mAccessToken == null ? "null" : "<hidden>"));
        	Log.d(TAG, ACCESS_TOKEN.EXPIRES_IN + "=" + result.mExpiresIn);
        	Log.d(TAG, ACCESS_TOKEN.REFRESH_TOKEN + "=" + (result.mRefreshToken == null ? "null" : "<hidden>"));
        	Log.d(TAG, ACCESS_TOKEN.OPENID + "=" + result.mOpenID);
        	Log.d(TAG, ACCESS_TOKEN.SCOPE + "=" + result.mScope);
        	Log.d(TAG, "##SfWcResponseAccessToken## Print_Reuslt__End________");
		}	    		
	}
	
    /**
     * Starts at result and follows each mNext, printing every node. The loop stops after the first
     * node whose mNext is null, and a null start prints nothing.
     */
    public void printResultUnit(SfWcResponseAccessToken result) {
		if (result != null) {
			SfWcResponseAccessToken unit = result;
			do {	    			
				unit.printResult(unit);
				
				unit = unit.mNext;
			} while(unit != null);
		}
    }

	/**
	 * Fields start as null, or 0 for the lifetime, until the parser or readFromParcel fills them.
	 */
	public SfWcResponseAccessToken() {

	}

	private SfWcResponseAccessToken(Parcel in) {
		readFromParcel(in);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// This write order must match readFromParcel exactly. Changing one without the other makes
		// every later field read from the wrong position.
		out.writeString(mAccessToken);
		out.writeLong(mExpiresIn);
		out.writeString(mRefreshToken);
		out.writeString(mOpenID);
		out.writeString(mScope);
		// Writes the next node recursively, or a null marker that readParcelable turns back into
		// null, which ends the chain on the reading side.
		out.writeParcelable(mNext, flag);
	}

	public void readFromParcel(Parcel in) {
		mAccessToken = in.readString();
		mExpiresIn = in.readLong();
		mRefreshToken = in.readString();
		mOpenID = in.readString();
		mScope = in.readString();
		// The class's own loader lets Parcel locate this type's CREATOR for the nested node.
		mNext = in.readParcelable(SfWcResponseAccessToken.class.getClassLoader());
	}

	/**
	 * Parcel uses this to rebuild instances and arrays. The private Parcel constructor fills the
	 * fields through readFromParcel.
	 */
	public static final Parcelable.Creator<SfWcResponseAccessToken> CREATOR = new Parcelable.Creator<SfWcResponseAccessToken>() {
		 @Override
		public SfWcResponseAccessToken createFromParcel(Parcel in) {
			return new SfWcResponseAccessToken(in);
		}

		 @Override
		public SfWcResponseAccessToken[] newArray(int size) {
			return new SfWcResponseAccessToken[size];
		}

	};
}
