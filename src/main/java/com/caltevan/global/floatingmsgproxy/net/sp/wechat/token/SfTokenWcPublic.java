/*
 * Persists one access token record (token, lifetime in seconds, save time in milliseconds, app id
 * and timestamp) in a private SharedPreferences file and mirrors it in fields. Each setter changes
 * its field and then writes all five fields back. Each getter first reloads every field from
 * storage, so the stored file, not the fields, is what callers see. Loading or setting the token
 * also sets the inherited state: valid when a token is present, invalid otherwise. HasExpired uses
 * save time plus lifetime to decide when a refresh is due. A static map, shared by all instances,
 * caches strings by key, and the first value stored for a key wins.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenBase;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class SfTokenWcPublic extends SfTokenBase {
    private static final String TAG = "SfTokenWcPublic";

	public static final String LOCAL_APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String ACCESS_TOKEN	= "access_token";
	public static final String EXPIRES_IN 	= "expires_in";
	public static final String SAVE_TIME= "save_time";
	public static final String APP_ID 		= "app_id";
	public static final String TIME_STAMP	= "time_stamp";
	
	/**
	 * Opened in the constructor; every read and write goes through this one preferences file.
	 */
	SharedPreferences mSharedPref;

	private String mAccessToken;
	private long mExpiresIn;		// second
	/**
	 * HasExpired reads -1 as never saved, but readTokenInfo falls back to 0 when no value is
	 * stored.
	 */
	private long mSaveTime    = -1;	// milliseconds, current time
	private String mAppId;
	private String mTimeStamp = null;

	/**
	 * Static, so every instance reads and changes the same map.
	 */
	private static ConcurrentHashMap<String, String> mImageUrlMap = new ConcurrentHashMap<String, String>();



	public SfTokenWcPublic() {

		// Stored values are loaded at once, so the state matches a token saved by an earlier run.
		mSharedPref = ProxyApplication.getInstance().getSharedPreferences("airmsg_wechat_public_token", Context.MODE_PRIVATE);

		readTokenInfo();
		
		if(mAccessToken != null) {
			setTokenState(STATE_VALID);
		} else {
			setTokenState(STATE_INVALID);
		}
	}

	public void setAccessToken(String access_token) {
		this.mAccessToken = access_token;
		// Stamping the save time restarts the expiry window; setSaveTime commits too, so this
		// setter writes the file twice.
		setSaveTime(System.currentTimeMillis());
		writeTokenInfo();
		
	}
	
	public void setExpiresIn(Long expires_in) {
		this.mExpiresIn = expires_in;
		writeTokenInfo();
		
	}

	private void setSaveTime(Long time) {

		mSaveTime = time;
		writeTokenInfo();
	}

	public void setAppId(String appId) {
		
		mAppId = appId;
		writeTokenInfo();
		
	}

	/**
	 * Written at once like the other fields, since every getter reloads the stored values.
	 */
	public void setTimeStamp(String timeStamp) {
		
		mTimeStamp = timeStamp;
		writeTokenInfo();
	}
	
	public String getTimeStamp() {
		readTokenInfo();
		// Getters return an empty string instead of null when nothing is stored.
		return mTimeStamp == null ? "" : mTimeStamp;
	}

	public String getAccessToken() {
		readTokenInfo();
		return mAccessToken == null ? "" : mAccessToken;
	}

	public Long getExpiresIn() {
		readTokenInfo();
		return mExpiresIn;
	}
	
	public long getSaveTime() {
		readTokenInfo();
		return mSaveTime;
	}
	
	public String getAppId() {
		readTokenInfo();
		return mAppId == null ? "" : mAppId;
	}	

	/**
	 * Stamps the save time with now, like setAccessToken, so expiry counts from this call.
	 */
	public void setTokenInfo(String access_token, Long expires_in) {

		mAccessToken = access_token;
		mExpiresIn = expires_in;
		mSaveTime = System.currentTimeMillis();
		
		if(this.mAccessToken != null){
			setTokenState(STATE_VALID);
		} else {
			setTokenState(STATE_INVALID);
		}
		
		// One write after all three fields are set keeps the stored record consistent.
		writeTokenInfo();
	}

	@Override
	public void readTokenInfo() {

		mAccessToken = mSharedPref.getString(ACCESS_TOKEN, null);
		mExpiresIn = mSharedPref.getLong(EXPIRES_IN, 0);
		mSaveTime = mSharedPref.getLong(SAVE_TIME, 0);
		// When no app id has been stored, LOCAL_APP_ID is returned as the default.
		mAppId = mSharedPref.getString(APP_ID, LOCAL_APP_ID);
		mTimeStamp = mSharedPref.getString(TIME_STAMP, null);
		
		if(mAccessToken != null) {
			setTokenState(STATE_VALID);
		} else {
			setTokenState(STATE_INVALID);
		}
		
	}

	@Override
	public void writeTokenInfo() {

		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putString(ACCESS_TOKEN, mAccessToken);
		editor.putLong(EXPIRES_IN, mExpiresIn);
		editor.putLong(SAVE_TIME, mSaveTime);
		editor.putString(APP_ID, mAppId);
		editor.putString(TIME_STAMP, mTimeStamp);
		// commit writes synchronously, so the values are stored before the setter returns.
		editor.commit();
		
	}

	
	/**
	 * Clears memory only, and app id and timestamp are kept; clearTokenInfo follows this with a
	 * write.
	 */
	private void removeAll() {

		setTokenState(SfTokenBase.STATE_INVALID);
		this.mAccessToken = null;
		this.mExpiresIn = 0;
		this.mSaveTime = -1;
		
	}



    public boolean HasExpired(){

        long currentTime = System.currentTimeMillis();
        // Lifetime is in seconds and save time in milliseconds, so 1,000,000 ms saved with 7200 s
        // gives 1,000,000 + 7,200,000 = 8,200,000 ms.
        long expireTime = getSaveTime() + getExpiresIn()*1000; /* (millisec) */
        SimpleDateFormat formate = new SimpleDateFormat("MM月dd日 HH时mm分ss秒");
        Log.d(TAG, "currentTime : " + formate.format(new Date(currentTime)));
        Log.d(TAG, "expireTime : " + formate.format(new Date(expireTime)));
        Log.d(TAG, "saveTime : " + formate.format(new Date(getSaveTime())));

        // clearAccessToken stores -1, so a cleared token reports not expired.
        if (getSaveTime() == -1) {              // if no saved time(not logged in yet), return false
            return false;
        }

        // With expireTime 8,200,000 this returns true from 8,140,000 ms onward.
        if ((expireTime - currentTime) <= 60 * 1000L) { // request new access token 1 min (60sec) in advance
            return true;
        }

        return false;
    }



	public void clearTokenInfo(){
		removeAll();
		writeTokenInfo();
	}
	
	public void clearAccessToken() {

		setTokenState(SfTokenBase.STATE_INVALID);
		mAccessToken = null;
		mSaveTime = -1;
		// Unlike removeAll, lifetime becomes -1 rather than 0; app id and timestamp stay stored.
		mExpiresIn = -1;
		writeTokenInfo();
		
	}

	public ConcurrentHashMap<String, String> getImageUrlMap() {
		return mImageUrlMap;
	}

	public void setImageUrlMap(String key, String value) {

		// A later value for an existing key is ignored until clearImageUrlMapItem removes it.
		if(!getImageUrlMap().containsKey(key)){
			getImageUrlMap().put(key, value);
		}
		
	}

	public void clearImageUrlMapAll() {

		getImageUrlMap().clear();
		
	}

	public void clearImageUrlMapItem(String key) {

		if(getImageUrlMap().containsKey(key)){
			getImageUrlMap().remove(key);
		}
		
	}
	
}
