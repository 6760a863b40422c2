/*
 * Holds one reply that carries only an access token and its lifetime, with the same mNext chaining
 * as the fuller token reply. The chain can be logged with the token masked. Instances are copied
 * through Android Parcels, where each node writes its two fields and then its successor, and
 * reading mirrors that order.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public final class SfWcResponseAccessTokenPublic extends SfSpResponse implements Parcelable {
	public interface ACCESS_TOKEN {
		public static final String ACCESS_TOKEN = "access_token";
		public static final String EXPIRES_IN = "expires_in";
	}
	///////////////////////////////////////////////////////////////
	////////////////////////// Variables //////////////////////////
	///////////////////////////////////////////////////////////////
    private String TAG = "SfWcResponseAccessToken";
    
    public String mAccessToken;
    public long mExpiresIn;
    
     // next response in the chain, if any
   	public SfWcResponseAccessTokenPublic mNext;
    
	///////////////////////////////////////////////////////////////
	////////////////////////// define Method //////////////////////////
	///////////////////////////////////////////////////////////////
    public void printResult(SfWcResponseAccessTokenPublic result) {
    	if (result != null) {
        	Log.d(TAG, "##SfWcResponseAccessTokenPublic## Print_Reuslt__Start______");
        	// Only the null or set status of the token reaches the log, never its value.
        	Log.d(TAG, ACCESS_TOKEN.ACCESS_TOKEN + "=" + (result.mAccessToken == null ? "null" : "<hidden>"));
        	Log.d(TAG, ACCESS_TOKEN.EXPIRES_IN + "=" + result.mExpiresIn);
        	Log.d(TAG, "##SfWcResponseAccessTokenPublic## Print_Reuslt__End________");
		}	    		
	}
	
    /**
     * Visits result and every node reachable by mNext, printing each one. A null argument does
     * nothing, and the last node's null mNext ends the loop.
     */
    public void printResultUnit(SfWcResponseAccessTokenPublic result) {
		if (result != null) {
			SfWcResponseAccessTokenPublic unit = result;
			do {	    			
				unit.printResult(unit);
				
				unit = unit.mNext;
			} while(unit != null);
		}
    }

	public SfWcResponseAccessTokenPublic() {

	}

	private SfWcResponseAccessTokenPublic(Parcel in) {
		readFromParcel(in);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// Field order here and in readFromParcel has to stay identical, or the lifetime and the
		// next node are read from the wrong bytes.
		out.writeString(mAccessToken);
		out.writeLong(mExpiresIn);
		// The successor is written recursively. A null successor is written as a marker that reads
		// back as null.
		out.writeParcelable(mNext, flag);
	}

	public void readFromParcel(Parcel in) {
		mAccessToken = in.readString();
		mExpiresIn = in.readLong();
		// Uses this class's loader so the nested node's CREATOR can be resolved.
		mNext = in.readParcelable(SfWcResponseAccessTokenPublic.class.getClassLoader());
	}

	/**
	 * Parcel uses this to create instances. The private constructor delegates to readFromParcel.
	 */
	public static final Parcelable.Creator<SfWcResponseAccessTokenPublic> CREATOR = new Parcelable.Creator<SfWcResponseAccessTokenPublic>() {
		 @Override
		public SfWcResponseAccessTokenPublic createFromParcel(Parcel in) {
			return new SfWcResponseAccessTokenPublic(in);
		}

		 @Override
		public SfWcResponseAccessTokenPublic[] newArray(int size) {
			return new SfWcResponseAccessTokenPublic[size];
		}

	};
}
