/*
 * Holds the result of a media upload: type, media id and creation value, plus an error code and
 * message. Results are chained through mNext. printResultUnit logs every node in the chain, but
 * only the three upload fields. The Parcelable methods write the five fields and then the next
 * node, and read them back in the same order, so a whole chain crosses a Parcel in one call.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public final class SfWcResponseUploadMedia extends SfSpResponse implements Parcelable {
	public interface UPLOAD_MEDIA {
		public static final String TYPE = "type";
		public static final String MEDIA_ID = "media_id";
		public static final String CREATED_AT = "created_at";
	}
	///////////////////////////////////////////////////////////////
	////////////////////////// Variables //////////////////////////
	///////////////////////////////////////////////////////////////
    private String TAG = "SfWcResponseMediaUpload";
    
    public String mType;
    public String mMediaId;
    public String mCreatedAt;
    
    /**
     * Error fields are parcelled but not included in printResult output.
     */
    public int mErrcode;
    public String mErrmsg;
    
    
     // next response in the chain, if any
   	public SfWcResponseUploadMedia mNext;
    
	///////////////////////////////////////////////////////////////
	////////////////////////// define Method //////////////////////////
	///////////////////////////////////////////////////////////////
    public void printResult(SfWcResponseUploadMedia result) {
    	if (result != null) {
        	Log.d(TAG, "##SfWcResponseMediaUpload## Print_Reuslt__Start______");
        	// All three upload fields are plain strings and are logged as they are, including
        	// "null" when unset.
        	Log.d(TAG, UPLOAD_MEDIA.TYPE + "=" + result.mType);
        	Log.d(TAG, UPLOAD_MEDIA.MEDIA_ID + "=" + result.mMediaId);
        	Log.d(TAG, UPLOAD_MEDIA.CREATED_AT + "=" + result.mCreatedAt);
        	Log.d(TAG, "##SfWcResponseMediaUpload## Print_Reuslt__End________");
		}	    		
	}
	
    /**
     * Walks from result through each mNext and prints every node. A null start prints nothing, and
     * the node whose mNext is null ends the loop.
     */
    public void printResultUnit(SfWcResponseUploadMedia result) {
		if (result != null) {
			SfWcResponseUploadMedia unit = result;
			do {	    			
				unit.printResult(unit);
				
				unit = unit.mNext;
			} while(unit != null);
		}
    }

	public SfWcResponseUploadMedia() {

	}

	private SfWcResponseUploadMedia(Parcel in) {
		readFromParcel(in);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// This write order, including the error fields, must match readFromParcel exactly.
		// Otherwise later fields and the next node are misread.
		out.writeString(mType);
		out.writeString(mMediaId);
		out.writeString(mCreatedAt);
		out.writeInt(mErrcode);
		out.writeString(mErrmsg);
		// The successor is written recursively. A null successor is written as a marker that reads
		// back as null and ends the chain.
		out.writeParcelable(mNext, flag);
	}

	public void readFromParcel(Parcel in) {
		mType = in.readString();
		mMediaId = in.readString();
		mCreatedAt = in.readString();
		mErrcode = in.readInt();
		mErrmsg = in.readString();
		// This type's loader is passed so the nested node's CREATOR can be resolved.
		mNext = in.readParcelable(SfWcResponseUploadMedia.class.getClassLoader());
	}

	/**
	 * Parcel uses this to rebuild results. The private constructor fills every field through
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<SfWcResponseUploadMedia> CREATOR = new Parcelable.Creator<SfWcResponseUploadMedia>() {
		 @Override
		public SfWcResponseUploadMedia createFromParcel(Parcel in) {
			return new SfWcResponseUploadMedia(in);
		}

		 @Override
		public SfWcResponseUploadMedia[] newArray(int size) {
			return new SfWcResponseUploadMedia[size];
		}

	};
}
