/*
 * Stores the state of one WeChat open-platform login in a private SharedPreferences file. That
 * state is the app id, the access and refresh tokens with their save times and lifetimes, the
 * openid, the scope, the OAuth code and a self id. Every setter changes one field and then writes
 * the whole set back. Almost every getter reloads the whole set first, so separate instances see
 * each other's writes. The inherited token state is set valid or invalid from whether an access
 * token is present, and the clear methods mark it invalid. Setting the app id, or reporting a
 * failure to get it, sends a broadcast.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.token;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenBase;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SfTokenWcOpen extends SfTokenBase{
	private static final String TAG = "SfTokenWcOpen";
	
	public static final String APP_ID = "app_id";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String ACCESS_TOKEN_SAVE_TIME = "access_token_save_time";
	public static final String ACCESS_TOKEN_EXPIRES_IN = "access_token_expires_in";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String REFRESH_TOKEN_SAVE_TIME = "refresh_token_save_time";
	public static final String REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
	public static final String OPEN_ID = "openid";
	public static final String SCOPE = "scope";
	public static final String OAUTH_CODE = "oauth_code";
	public static final String SELFID = "selfid";
	
	private String mAppId;
	private String mAccessToken;
	/**
	 * A value of -1 means no save time is recorded. The expiry checks report that case as not
	 * expired.
	 */
	private long mATokenSaveTime = -1;
	/**
	 * The lifetime is in seconds, because the expiry checks multiply it by 1000 before adding it
	 * to a millisecond save time. It is -1 when unknown.
	 */
	private long mATokenExpiresIn = -1;
	private String mRefreshToken;
	private long mRTokenSaveTime = -1;
	private long mRTokenExpiresIn = -1;
	private String mOpenID;
	private String mScope;
	private String mCode;
	private String mSelfId;

	/**
	 * Backing store for every read and write. It is opened once in the constructor.
	 */
	SharedPreferences mSharedPref;
	/**
	 * Kept only in memory, because writeTokenInfo and readTokenInfo neither store nor load it.
	 */
	private int mVerifyRet;
	
	/**
	 * Stamps the save time with the current wall-clock milliseconds, so access-token expiry is
	 * counted from this call. The lifetime has to be set separately.
	 */
	public void setAccessToken(String access_token) {
		mAccessToken = access_token;
		setAccessTokenSaveTime(System.currentTimeMillis());
		writeTokenInfo();
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed into the long field.
	 */
	public void setAccessTokenExpiresIn(Long expires_in){
		mATokenExpiresIn = expires_in;
		writeTokenInfo();
	}

	private void setAccessTokenSaveTime(Long time){
		mATokenSaveTime = time;
		writeTokenInfo();
	}

	/**
	 * Stamps the refresh token's save time with the current time, so its expiry is counted from
	 * this call.
	 */
	public void setRefreshToken(String refresh_token){
		mRefreshToken = refresh_token;
		setRefreshTokenSaveTime(System.currentTimeMillis());
		writeTokenInfo();
	}

	private void setRefreshTokenSaveTime(Long time){
		mRTokenSaveTime = time;
		writeTokenInfo();
	}
	
	public void setRefreshTokenExpiresIn(Long expires_in){
		mRTokenExpiresIn = expires_in;
		writeTokenInfo();
	}

	public void setOpenID(String openid){
		mOpenID = openid;
		writeTokenInfo();
	}

	public void setScope(String scope){
		mScope = scope;
		writeTokenInfo();
	}
	
	/**
	 * Besides storing the id, broadcasts a successful app-id status. getAppIdFailed sends the
	 * matching failure broadcast.
	 */
	public void setAppId(String appId) {
		mAppId = appId;
		writeTokenInfo();
		notifyProxyAppIdStatus(true);
	}
	
    public void setCode(String code) {    	
    	mCode = code;  
    	writeTokenInfo();    	
    }
    
    public void setSelfId(String selfId) {    	
    	mSelfId = selfId;  
    	writeTokenInfo();    	
    }
    
    public void setVerifyRet(int ret) {    	
    	mVerifyRet = ret;  
    	writeTokenInfo();    	
    }    
    
	/**
	 * Loads any stored values at construction, so the token state reflects an access token saved
	 * by an earlier instance.
	 */
	public SfTokenWcOpen() {
		mSharedPref = ProxyApplication.getInstance().getSharedPreferences("airmsg_wechat_open_token", Context.MODE_PRIVATE);
		readTokenInfo();
		if(mAccessToken != null)
			setTokenState(STATE_VALID);
		else
			setTokenState(STATE_INVALID);    
	}
	
	/**
	 * Reloads from storage first, so a value written by another instance is returned. An empty
	 * string replaces null when nothing is stored.
	 */
	public String getAccessToken(){
		readTokenInfo();
		return mAccessToken != null? mAccessToken : "";
	}

	public String getRefreshToken(){
		readTokenInfo();
		return mRefreshToken != null? mRefreshToken : "";
	}

	/**
	 * Returns -1 when no lifetime has been stored.
	 */
	public Long getAccessTokenExpiresIn(){
		readTokenInfo();
		return mATokenExpiresIn;
	}
	
	public Long getRefreshTokenExpiresIn(){
		readTokenInfo();
		return mRTokenExpiresIn;
	}

	public long getAccessTokenSaveTime(){
		readTokenInfo();
		return mATokenSaveTime;
	}

	public long getRefreshTokenSaveTime(){
		readTokenInfo();
		return mRTokenSaveTime;
	}
	
	public String getOpenId(){
		readTokenInfo();
		return mOpenID != null? mOpenID : "";
	}
	
	public String getScope() {
		readTokenInfo();
		return mScope != null? mScope : "";
	}
	
	public String getAppId() {
		readTokenInfo();
		return mAppId != null? mAppId : "";
	}
	public void getAppIdFailed() {
		notifyProxyAppIdStatus(false);
	}
	public String getCode() {
		readTokenInfo();
		return mCode != null? mCode : "";
	}

	public String getSelfId() {
		readTokenInfo();
		return mSelfId != null? mSelfId : "";
	}
	
	/**
	 * Because readTokenInfo does not load this value, the result is whatever was set on this
	 * instance, or 0.
	 */
	public int getVerifyRet() {
		readTokenInfo();
		return mVerifyRet;
	}
	
	/**
	 * Replaces the four fields together with a single write. Save times and lifetimes are left
	 * unchanged, so the expiry checks keep using the earlier stamps.
	 */
	public void setTokenInfo(String access_token, String refresh_token, String openid, String scope) {
		mAccessToken = access_token;
		mRefreshToken = refresh_token;
		mOpenID = openid;
		mScope = scope;
		if(mAccessToken != null)
			setTokenState(STATE_VALID);
		else
			setTokenState(STATE_INVALID);
		writeTokenInfo();
	}
	
	@Override
	public void readTokenInfo() {		
		// When no id is stored, falls back to LOCAL_APP_ID rather than null.
		mAppId = mSharedPref.getString(APP_ID, LOCAL_APP_ID);
		// Reloading overwrites every in-memory field. A field changed without a following write
		// would be lost at the next getter call, which is why each setter writes at once.
		mAccessToken = mSharedPref.getString(ACCESS_TOKEN, null);
		mATokenSaveTime = mSharedPref.getLong(ACCESS_TOKEN_SAVE_TIME, -1);
		mATokenExpiresIn = mSharedPref.getLong(ACCESS_TOKEN_EXPIRES_IN, -1);
		mRefreshToken = mSharedPref.getString(REFRESH_TOKEN, null);
		mRTokenSaveTime = mSharedPref.getLong(REFRESH_TOKEN_SAVE_TIME, -1);
		mRTokenExpiresIn = mSharedPref.getLong(REFRESH_TOKEN_EXPIRES_IN, -1);
		mOpenID = mSharedPref.getString(OPEN_ID, null);
		mScope = mSharedPref.getString(SCOPE, null);
		mCode = mSharedPref.getString(OAUTH_CODE, null);
		mSelfId = mSharedPref.getString(SELFID, null);
		
		// STATE_VALID when an access token exists, STATE_INVALID otherwise; the setters and clear
		// methods use the same two values.
		if(mAccessToken != null)
			setTokenState(STATE_VALID);
		else
			setTokenState(STATE_INVALID);
	}

	@Override
	public void writeTokenInfo() {
		// Writes all fields in one batch. A null string passed to SharedPreferences.Editor removes
		// that key, so cleared strings read back as their defaults.
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putString(APP_ID, mAppId);
		editor.putString(ACCESS_TOKEN, mAccessToken);
		editor.putLong(ACCESS_TOKEN_SAVE_TIME, mATokenSaveTime);
		editor.putLong(ACCESS_TOKEN_EXPIRES_IN, mATokenExpiresIn);
		editor.putString(REFRESH_TOKEN, mRefreshToken);
		editor.putLong(REFRESH_TOKEN_SAVE_TIME, mRTokenSaveTime);
		editor.putLong(REFRESH_TOKEN_EXPIRES_IN, mRTokenExpiresIn);
		editor.putString(OPEN_ID, mOpenID);
		editor.putString(SCOPE, mScope);
		editor.putString(OAUTH_CODE, mCode);
		editor.putString(SELFID, mSelfId);		
		// commit writes synchronously before returning, so the next readTokenInfo sees these
		// values.
		editor.commit();
	}

	/**
	 * Resets memory only and leaves the app id untouched. clearTokenInfo follows it with a write.
	 */
	private void removeAll() {
		setTokenState(STATE_INVALID);
		mAccessToken = null;
		mATokenSaveTime = -1;
		mATokenExpiresIn = -1;
		mRefreshToken = null;
		mRTokenSaveTime = -1;
		mRTokenExpiresIn = -1;
		mOpenID = null;
		mScope = null;
		mCode = null;
		mSelfId = null;
	}
	
	public boolean HasAccessTokenExpired() {
		long currentTime = System.currentTimeMillis();
		// Example: saved at T ms with a lifetime of 7200 gives T + 7,200,000. The result is true
		// from T + 7,140,000 onward. A lifetime of -1 gives T - 1000, which already counts as
		// expired.
		long expireTime = getAccessTokenSaveTime() + (getAccessTokenExpiresIn() * 1000);
		SimpleDateFormat formate = new SimpleDateFormat("MM月dd日 HH时mm分ss秒");
		
		Log.d(TAG,"currentTime : "+formate.format(new Date(currentTime)));
		Log.d(TAG,"expireTime : "+formate.format(new Date(expireTime)));
		Log.d(TAG,"saveTime : "+formate.format(new Date(getAccessTokenSaveTime())));
		
		// A missing save time is reported as not expired, whether or not a token is stored.
		if(getAccessTokenSaveTime() == -1)
			return false;	
		
		// The difference is in milliseconds: true from one minute before expiry.
		return (expireTime - currentTime) <= 60 * 1000L;
	}
	
	public boolean HasRefreshTokenExpired() {
		long currentTime = System.currentTimeMillis();
		// The same arithmetic as the access-token check, using the refresh token's save time and
		// lifetime.
		long expireTime = getRefreshTokenSaveTime() + (getRefreshTokenExpiresIn() * 1000);
		SimpleDateFormat formate = new SimpleDateFormat("MM月dd日 HH时mm分ss秒");
		
		Log.d(TAG,"currentTime : "+formate.format(new Date(currentTime)));
		Log.d(TAG,"expireTime : "+formate.format(new Date(expireTime)));
		Log.d(TAG,"saveTime : "+formate.format(new Date(getAccessTokenSaveTime())));
		
		if(getRefreshTokenSaveTime() == -1)
			return false;

		// Same one-minute margin as the access-token check.
		return (expireTime - currentTime) <= 60 * 1000L;
	}

	@Override
	public void clearTokenInfo() {
		removeAll();
		writeTokenInfo();
	}
	
	/**
	 * Drops only the access token and its timing. The refresh token, openid and the other fields
	 * are kept.
	 */
	public void clearAccessToken(){
		setTokenState(STATE_INVALID);
		mAccessToken = null;
		mATokenSaveTime = -1;
		mATokenExpiresIn = -1;
		writeTokenInfo();
	}
	
	public void clearRefreshToken(){
		setTokenState(STATE_INVALID);
		mRefreshToken = null;
		mRTokenSaveTime = -1;
		mRTokenExpiresIn = -1;
		writeTokenInfo();
	}
	
	/**
	 * Marks the state invalid even though the access token is untouched. The next readTokenInfo
	 * sets the state again from whether an access token is stored.
	 */
	public void clearOauthCode(){
		setTokenState(STATE_INVALID);
		mCode = null;
		writeTokenInfo();
	}
	
	public void clearSelfId(){
		setTokenState(STATE_INVALID);
		mSelfId = null;
		writeTokenInfo();
	}
	
	/**
	 * Broadcasts this action with status_on_off set to the outcome, for any registered receiver.
	 */
	private void notifyProxyAppIdStatus(boolean bSuccess) {
	    Intent it = new Intent("com.caltevan.global.floatingmsgproxy.status.appid");
	    it.putExtra("status_on_off", bSuccess);
	    ProxyApplication.getInstance().getApplicationContext().sendBroadcast(it);
	}
	
	public static final String LOCAL_APP_ID = "YOUR_WECHAT_APP_ID";
}
