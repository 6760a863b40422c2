/*
 * Runs a bound Android service that offers app-id, verification, access-token, user-info and
 * message-sending requests to other processes through the ISfAirMessage stub, and offers a plain
 * local binder to clients in the same process. Each stub method builds an anonymous request
 * subclass, starts it with request() and returns its id at once. The result arrives later in
 * onReqRespond, which copies response fields into the shared open and public token objects and
 * then reports to the caller's ISfAirMessageCallback. A failed app-id fetch starts a
 * CountDownTimer that re-issues the fetch. An access-token error that maps to EC_WC_INVALID_APPID
 * also triggers a fresh app-id fetch. A connectivity receiver passes network connect and
 * disconnect events to the request manager's handler.
 */
package com.caltevan.global.floatingmsgproxy.net.sp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.request.AbstractSfRequest;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestMessage;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.request.SfReqAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.request.SfReqAppID;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.request.SfReqVerifyRet;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseAppID;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseVerifyRet;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.request.SfWcReqGetAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.request.SfWcReqGetAccessTokenPublic;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.request.SfWcReqGetRefreshAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.request.SfWcReqGetUserInfo;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.request.SfWcReqPostSendMsg;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.request.SfWcReqPostUploadMedia;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseAccessTokenPublic;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseSendMsg;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseUploadMedia;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseUserInfo;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcPublic;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenType;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class SfSpService extends Service {
	
	private static final String TAG = "ProxyApplication";
	private static final String ERROR_URI_STRING = "content://ERROR";
	/**
	 * Returned by onBind for any intent whose action is not the ISfAirMessage class name, so
	 * in-process callers can reach this instance through getService().
	 */
	private final IBinder mBinder = new SfSpServiceBinder();
	/**
	 * Set once in onCreate from the application; the two token objects below are written by
	 * response handlers and read when a voice message is sent.
	 */
	private SfSvcMgr mSvcMgr;
	private SfTokenWcOpen mSfTokenWcOpen;
	private SfTokenWcPublic mSfTokenWcPublic;
	/**
	 * The retry timer runs mTimerCount × mTimerPeriod = 5 × 10000 = 50000 ms and ticks about every
	 * 10000 ms.
	 */
	private int mTimerPeriod = 10000; //10s
	private int mTimerCount = 5; //5count
	private ConnReceiver mNetworkReceiver = null;
	/**
	 * Holds the last state seen by ConnReceiver; it starts as true before any broadcast has
	 * arrived.
	 */
	private boolean mIsNetworkAvailable = true;
	/**
	 * Non-null only while an app-id retry timer runs; failure handlers start a timer only when
	 * this is null, so no second timer is started while one is running.
	 */
	private CountDownTimer mLoadingTimer = null;
	
	public class SfSpServiceBinder extends Binder {
		public SfSpService getService() {
	    	return SfSpService.this;
	    }
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "SfSpService : onCreate()");
    	mSvcMgr = ProxyApplication.getInstance().getSvcMgr();
    	// The casts require the token manager to return SfTokenWcOpen and SfTokenWcPublic for
    	// these types; any other type throws ClassCastException and the service fails to start.
    	mSfTokenWcOpen = (SfTokenWcOpen) mSvcMgr.getTokenMgr().getToken(SfTokenType.TYPE_WECHAT_OPEN);
    	mSfTokenWcPublic = (SfTokenWcPublic) mSvcMgr.getTokenMgr().getToken(SfTokenType.TYPE_WECHAT_PUBLIC);
    	
        // Register BroadcastReceiver
        mNetworkReceiver = new ConnReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver stays registered for the life of the service; onDestroy removes it.
        registerReceiver(mNetworkReceiver, intentfilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
        // Unregister BroadcastReceiver
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mNetworkReceiver = null;
        // Cancelling here stops onTick from sending more app-id requests after the service is
        // gone.
        stopRequestAppIdTimer();
	}

	@Override
	public IBinder onBind(Intent intent) {
        Log.v(TAG, "ISfAirMessage : onBind()");
        // An intent whose action is the ISfAirMessage class name gets the AIDL stub; any other
        // intent, including one with no action, gets the local binder.
        if (ISfAirMessage.class.getName().equals(intent.getAction())) {
            return mSfSvcAirMessageBinder;
        } else {
            return mBinder;
        }
	}
	
	/**
	 * Each request method returns the new request's id before any result exists; the result goes
	 * to cb, which may be null, as it is for the internal calls in requestAppId.
	 */
	private final ISfAirMessage.Stub mSfSvcAirMessageBinder = new ISfAirMessage.Stub() {
		@Override
		public int GetAppID(Bundle bParam, final ISfAirMessageCallback cb) throws RemoteException {
			// Maps the app_id tag: AirMessage → 0, AirMessageProxy → 1; a null bundle, a missing
			// tag or any other value keeps 0.
			int category = 0;
			if (null != bParam) {
				String tag = bParam.getString("app_id");
				if (null != tag && tag.equals("AirMessage")) {
					category = 0;
				} else if (null != tag && tag.equals("AirMessageProxy")) {
					category = 1;
				}
			}
			
			Log.i(TAG, "+++GetAppID+++");
			// The anonymous subclass captures cb; onReqRespond runs when the request completes,
			// after this method has already returned the id.
			AbstractSfRequest req = new SfReqAppID(mSvcMgr, category) { 
				@Override
				public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfResponseAppID response) {
					try {
						if ( (true == bSuccess) && (null != response) ) {	
							// A transport success can still carry a server error, so only mErrcode
							// 0 counts as success.
							if(response.mErrcode == 0){
								Log.i(TAG, "GetAppID success");
		  						// The stored app id is what the timer's onFinish checks for null.
		  						mSfTokenWcOpen.setAppId(response.mAppID);
		  						
		  						Uri resultUri = Uri.parse("");
		  						Map<String, String> decodeField  = new HashMap<String, String>();
		  						decodeField.put("AppID", response.mAppID);
		      					// A success ends any retry timer, including the timer whose tick
		      					// sent this request.
		      					stopRequestAppIdTimer();
		      					if (null != cb) {
		      						cb.onResponse(reqID, true, httpSC, errCode, errMsg, resultUri, decodeField);
		      					}		
		  					}else{
		  						// The framework's errCode is replaced by the code mapped from the
		  						// server's error code before the failure is reported.
		  						errCode = SfSpErrorCode.createECByWechatCode(response.mErrcode, 0);
		  						Log.i(TAG, "GetAppID failed");
		      					
		      					// retry the app id request periodically
		      					if(mLoadingTimer == null){
		      						startRequestAppIdTimer();
		      					}
		      					
		      					if (null != cb) {
		      						cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
		      					}
		  					}        							
  						} else {
  							Log.i(TAG, "GetAppID failed");
	      					// A transport failure, or a missing response, also starts the retry
	      					// timer.
	      					if(mLoadingTimer == null){
	      						startRequestAppIdTimer();
	      					}
  							if (null != cb) {
      							cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
  							}
       					}
					} catch (RemoteException e) {
	    				// A RemoteException here means the callback could not be delivered; the
	    				// token has already been updated, so only the report is lost.
	    				Log.v(TAG, "## GetAppID error!! ## err=" + e.toString());
	    				e.printStackTrace();
	    			}
				    return false;
				}
			};
		    req.request();
		    return req.getReqID();	
		}
		
		@Override
		public int GetVerifyRet(Bundle bParam, final ISfAirMessageCallback cb) throws RemoteException {
			Log.i(TAG, "+++GetVerifyRet+++");
			// bParam is not read; requestVerifyRet passes null for it.
			AbstractSfRequest req = new SfReqVerifyRet(mSvcMgr) {
				@Override
				public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfResponseVerifyRet response) {
					try {
						// Only transport success and a non-null response are checked here; no
						// server error code is examined.
						if ((true == bSuccess) && (null != response)) {
							Log.i(TAG, "GetVerifyRet success");
							mSfTokenWcOpen.setVerifyRet(response.mVerifyRet);
							
							Uri resultUri = Uri.parse("");
							// Values are Integer here, unlike the String map in GetAppID, so
							// clients read VerifyRet as an int.
							Map<String, Integer> decodeField = new HashMap<String, Integer>();
							decodeField.put("VerifyRet", response.mVerifyRet);
							if (null != cb) {
								cb.onResponse(reqID, true, httpSC, errCode, errMsg, resultUri, decodeField);
							}
						} else {
							Log.i(TAG, "GetVerifyRet failed");
							if (null != cb) {
								cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
							}
						}
					} catch (RemoteException e) {
						Log.e(TAG, "## GetVerifyRet error!! ## err=" + e.toString());
						e.printStackTrace();
					}
					return false;
				}
			};
			req.request();
			return req.getReqID();
		}
		
       	@Override
		public boolean CancelReqestById(int reqID) throws RemoteException {
       		return false;
		}

		@Override
		public boolean CancelAllReqest() throws RemoteException {
			return false;
		}
		
		@Override
		public int GetAccessToken(Bundle bParam, final ISfAirMessageCallback cb) throws RemoteException {
			int category = 0;
			if (null != bParam) {
				// Maps the token tag: get_open_token → 0, refresh_open_token → 1, get_public_token
				// → 2; a null bundle, a missing tag or any other value keeps 0.
				String tag = bParam.getString("token");
				if (null != tag && tag.equals("get_open_token")) {
					category = 0;
				} else if (null != tag && tag.equals("refresh_open_token")) {
					category = 1;
				}else if (null != tag && tag.equals("get_public_token")) {
					category = 2;
				}
			}
			
			Log.i(TAG, "+++GetAccessToken+++");
			// Copied into a final local so the anonymous request can read it when the response
			// arrives.
			final int reqType = category;
			AbstractSfRequest req = new SfReqAccessToken(mSvcMgr, reqType) { 
				@Override
				public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfResponseAccessToken response) {
					try {
						if ( (true == bSuccess) && (null != response) ) {	
							if(response.mErrcode == 0){
								Log.i(TAG, "GetAccessToken success");
								
								Uri resultUri = Uri.parse("");
								Map<String, Object> decodeField = new HashMap<String, Object>();
								
								// Categories 0 and 1 both update the open token; category 2
								// updates only the public token's access token and timestamp.
								if(reqType == 0|| reqType == 1){
									mSfTokenWcOpen.setAccessToken(response.mAccessToken);
									mSfTokenWcOpen.setAccessTokenExpiresIn(response.mExpiresIn);
									mSfTokenWcOpen.setRefreshToken(response.mRefreshToken);
									// The refresh-token lifetime is a fixed constant here, not a
									// value taken from the response.
									mSfTokenWcOpen.setRefreshTokenExpiresIn(2505600L);
									mSfTokenWcOpen.setScope(response.mScope);
									mSfTokenWcOpen.setOpenID(response.mOpenID);
								decodeField.put("AccessToken", response.mAccessToken);
								decodeField.put("RefreshToken", response.mRefreshToken);
								decodeField.put("Scope", response.mScope);
								decodeField.put("OpenID", response.mOpenID);
								decodeField.put("ExpiresIn", response.mExpiresIn);
								}else if(reqType == 2){
									mSfTokenWcPublic.setAccessToken(response.mAccessToken);
									mSfTokenWcPublic.setTimeStamp(response.mTimeStamp);
									
									decodeField.put("AccessToken", response.mAccessToken);
									decodeField.put("TimeStamp", response.mTimeStamp);
								}
								
								if (null != cb) {
		      						cb.onResponse(reqID, true, httpSC, errCode, errMsg, resultUri,decodeField);
		      					}	
							} else {
								// On a server error the callback receives the response's mErrmsg,
								// not the framework's errMsg.
								errCode = SfSpErrorCode.createECByWechatCode((int) response.mErrcode, 0);
			      				String errmsg = response.mErrmsg;
			      				// app id no longer valid: request a new one
			      				if (errCode == SfSpErrorCode.EC_WC_INVALID_APPID) {
			      					// This starts a new app-id fetch with no callback; the current
			      					// caller still receives this failure and must request the
			      					// token again.
			      					requestAppId();
			      				}
			      				
			      				if (null != cb) {
		      						cb.onResponse(reqID, false, httpSC, errCode, errmsg, Uri.parse(ERROR_URI_STRING), null);
		      					}
		  					}        							
  						} else {
  							Log.i(TAG, "GetAccessToken failed");
  							
  							if (null != cb) {
  								cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
  							}
       					}
					} catch (RemoteException e) {
	    				Log.e(TAG, "## GetAccessToken error!! ## err=" + e.toString());
	    				e.printStackTrace();
	    			}
				    return false;
				}
			};
		    req.request();
		    return req.getReqID();	
		}
		
		//1.get open_access_token
		@Override
		public int GetAccessTokenDirect(Bundle bParam,final ISfAirMessageCallback cb) throws RemoteException {
			Log.i(TAG, "+++GetAccessTokenDirect+++");
			// bParam is passed straight to the request. Unlike GetAccessToken, this path never
			// sets the refresh-token expiry.
			AbstractSfRequest req = new SfWcReqGetAccessToken(mSvcMgr, bParam) {
			@Override
			public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfWcResponseAccessToken response) {
			try {
				if ((true == bSuccess) && (null != response)) {
					Log.i(TAG, "GetAccessTokenDirect success");
					mSfTokenWcOpen.setAccessToken(response.mAccessToken);
					mSfTokenWcOpen.setRefreshToken(response.mRefreshToken);
					mSfTokenWcOpen.setAccessTokenExpiresIn(response.mExpiresIn);
					mSfTokenWcOpen.setScope(response.mScope);
					mSfTokenWcOpen.setOpenID(response.mOpenID);
					
					Uri resultUri = Uri.parse("");
					Map<String, Object> decodeField = new HashMap<String, Object>();
					decodeField.put("AccessToken", response.mAccessToken);
					decodeField.put("RefreshToken", response.mRefreshToken);
					decodeField.put("Scope", response.mScope);
					decodeField.put("OpenID", response.mOpenID);
					decodeField.put("ExpiresIn", response.mExpiresIn);
							
					if(null != cb)
					{	
						cb.onResponse(reqID, true, httpSC, errCode, errMsg, resultUri, decodeField);
					}
				} 
				else 
				{
					Log.i(TAG, "GetAccessTokenDirect failed");
					if (null != cb) 
					{
						cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
					}
				}
			} 
			catch (RemoteException e) 
			{
				Log.e(TAG, "## GetAccessToken error!! ## err=" + e.toString());
		    	e.printStackTrace();
			}
		    return false;
			}
			};
		    req.request();
		    return req.getReqID();	
		}
		
		//2.get public_access_token
		@Override
		public int GetAccessTokenPublicDirect(Bundle bParam,final ISfAirMessageCallback cb) throws RemoteException {
			Log.i(TAG, "+++GetAccessTokenPublicDirect+++");
			// Here the public token gets its access token and expiry, whereas the public path in
			// GetAccessToken sets a timestamp instead.
			AbstractSfRequest req = new SfWcReqGetAccessTokenPublic(mSvcMgr,bParam) {
				@Override
					public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfWcResponseAccessTokenPublic response) {
						try {
							if ((true == bSuccess) && (null != response)) {
								Log.i(TAG, "GetAccessTokenPublicDirect success");
								mSfTokenWcPublic.setAccessToken(response.mAccessToken);
								mSfTokenWcPublic.setExpiresIn(response.mExpiresIn);
								
								Uri resultUri = Uri.parse("");
								Map<String, Object> decodeField = new HashMap<String, Object>();
								decodeField.put("AccessToken", response.mAccessToken);
								decodeField.put("ExpiresIn", response.mExpiresIn);
								
								if(null != cb) 
								{
									cb.onResponse(reqID, true, httpSC, errCode, errMsg, resultUri, decodeField);
								}
							} 
							else 
							{
								Log.i(TAG, "GetAccessTokenPublicDirect failed");
								if (null != cb) 
								{
									cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
								}
							}
						} 
						catch (RemoteException e) 
						{
							Log.e(TAG, "## GetAccessTokenPublicDirect error!! ## err=" + e.toString());
							e.printStackTrace();
						}
						return false;
					}
				};
			req.request();
			return req.getReqID();
		}
				
		@Override
		public int SentMsgToWechat(Bundle bParam, final ISfAirMessageCallback cb) throws RemoteException {
			// Stays INVALID_ID when msgType matches neither type, so the caller has no request to
			// track.
			int reqID = AbstractSfRequest.INVALID_ID;
			Log.i(TAG, "+++SentMsgToWechat+++");
			// bParam must be non-null here. A null msgType takes the else branch, because
			// equalsIgnoreCase(null) returns false.
			String msgType = bParam.getString("msgType");
			if("text".equalsIgnoreCase(msgType)){
				reqID = sentTextToWeChat(bParam,cb);
			}else if("voice".equalsIgnoreCase(msgType)){
				reqID = sentVoiceToWechat(bParam,cb);
			}else{
				if (cb != null) {
					// This failure is reported at once, before the method returns, with httpSC -1
					// and a null Uri instead of ERROR_URI_STRING.
					cb.onResponse(reqID, false, -1, SfSpErrorCode.EC_WC_UNDEFINED_TYPE, "undefined type", null, null);
				}
			}
			
			return reqID;
		}

		//get headimgurl
		@Override
		public int GetUserInfo(Bundle bParam, final ISfAirMessageCallback cb) throws RemoteException {
			Log.i(TAG, "+++GetUserInfo+++");
			AbstractSfRequest req = new SfWcReqGetUserInfo(mSvcMgr, bParam) {
				@Override
				public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfWcResponseUserInfo response) {
					try {
						if ((true == bSuccess) && (null != response)) {
							Log.i(TAG, "GetUserInfo success");
							Uri resultUri = Uri.parse("");
							Map<String, Object> decodeField = new HashMap<String, Object>();
							
							// The head-image URL is cached in the public token under the openID;
							// the map handed to cb stays empty.
							mSfTokenWcPublic.setImageUrlMap(response.mOpenID, response.mHeadimgurl);
							
							if (null != cb) 
							{
								cb.onResponse(reqID, true, httpSC, errCode, errMsg, resultUri, decodeField);
							}
							
						} 
						else 
						{
							Log.i(TAG, "GetUserInfo failed");
							if (null != cb) 
							{
								cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
							}
						}
					} 
					catch (RemoteException e) 
					{
						Log.e(TAG, "## GetUserInfo error!! ## err=" + e.toString());
						e.printStackTrace();
					}
					return false;
				}
			};
			req.request();
			return req.getReqID();
		}
		
		//3.get refresh_token
		@Override
		public int GetRefreshAccessToken(Bundle bParam,final ISfAirMessageCallback cb) throws RemoteException {
			Log.i(TAG, "+++GetRefreshAccessToken+++");
			// A success writes the same open-token fields as GetAccessTokenDirect; the
			// refresh-token expiry is left unchanged.
			AbstractSfRequest req = new SfWcReqGetRefreshAccessToken(mSvcMgr, bParam) {
			@Override
			public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfWcResponseAccessToken response) {
			try {
				if ((true == bSuccess) && (null != response)) {
					Log.i(TAG, "GetRefreshAccessToken success");
					mSfTokenWcOpen.setAccessToken(response.mAccessToken);
					mSfTokenWcOpen.setRefreshToken(response.mRefreshToken);
					mSfTokenWcOpen.setAccessTokenExpiresIn(response.mExpiresIn);
					mSfTokenWcOpen.setScope(response.mScope);
					mSfTokenWcOpen.setOpenID(response.mOpenID);
					
					Uri resultUri = Uri.parse("");
					Map<String, Object> decodeField = new HashMap<String, Object>();
					decodeField.put("AccessToken", response.mAccessToken);
					decodeField.put("RefreshToken", response.mRefreshToken);
					decodeField.put("Scope", response.mScope);
					decodeField.put("OpenID", response.mOpenID);
					decodeField.put("ExpiresIn", response.mExpiresIn);
							
					if(null != cb) {	
								cb.onResponse(reqID, true, httpSC, errCode, errMsg, resultUri, decodeField);
					}
				} else {
					Log.i(TAG, "GetRefreshAccessToken failed");
					if (null != cb) {
								cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
							}
						}
					} catch (RemoteException e) {
						Log.e(TAG, "## GetRefreshAccessToken error!! ## err=" + e.toString());
				    	e.printStackTrace();
					}
				    return false;
				}
			};
		    req.request();
		    return req.getReqID();	
		}
    };

	@Override
	   public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "ISfAirMessage : onStartCommand()");
		   // START_STICKY asks the system to recreate the service after it is killed; the intent
		   // may then be null, and this method does not read it.
		   return Service.START_STICKY;
	    }
	
	/**
	 * Starts an app-id fetch with category 1 and no callback; the retry timer and the
	 * invalid-app-id path both use it.
	 */
	private void requestAppId(){  
		Bundle bundle = new Bundle();
		bundle.putString("app_id", "AirMessageProxy");
		try {
			mSfSvcAirMessageBinder.GetAppID(bundle, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}   
	}
	
	private void requestAccessToken(){  
		Bundle bundle = new Bundle();
		bundle.putString("token", "get_public_token");
		try {
			mSfSvcAirMessageBinder.GetAccessToken(bundle, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}   
	}
	
	private void requestVerifyRet(){
		try {
			mSfSvcAirMessageBinder.GetVerifyRet(null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void startRequestAppIdTimer() {
		Log.v(TAG, "startRequestAppIdTimer");
		// Example: 5 × 10000 gives a 50000 ms window with a 10000 ms interval. CountDownTimer
		// calls onTick as soon as it starts and then about every 10 s, so about five app-id
		// requests go out before onFinish.
		mLoadingTimer = new CountDownTimer(mTimerCount * mTimerPeriod, mTimerPeriod) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				requestAppId();
			}
			
			@Override
			public void onFinish() {
				// If no tick produced an app id, it is still null, and the open token is told that
				// the fetch failed.
				if(mSfTokenWcOpen.getAppId()==null){
					mSfTokenWcOpen.getAppIdFailed();
				}
				// Clears mLoadingTimer so a later failure can start a new timer; calling cancel on
				// a finished timer does no harm.
				stopRequestAppIdTimer();
			}
		};
		mLoadingTimer.start();
	}
	
	private void stopRequestAppIdTimer(){
        // The null check makes repeated calls harmless, for example from onDestroy after a success
        // has already stopped the timer.
        if(mLoadingTimer!=null){
        	mLoadingTimer.cancel();
        	mLoadingTimer = null;
        }
	}
	
	protected int sentTextToWeChat(Bundle bParam,final ISfAirMessageCallback cb){
		Log.i(TAG, "+++sentTextToWeChat+++");
		AbstractSfRequest req = new SfWcReqPostSendMsg(mSvcMgr, bParam) {
		@Override
		public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfWcResponseSendMsg response) {
			try {
				// Success needs transport success, a response and server code 0; errCode is then
				// the mapped value of code 0 for the open token type.
				if ((true == bSuccess) && (null != response)&&(response.mErrcode==0)) {
					Log.i(TAG, "SentMsgToWechat success");
					errCode = SfSpErrorCode.createECByWechatCode(response.mErrcode, SfTokenType.TYPE_WECHAT_OPEN);
					
					if (null != cb) {
						// This success path passes a null Uri, unlike the other success paths,
						// which parse one.
						cb.onResponse(reqID, true, httpSC, errCode,response.mErrmsg, null, null);
					}			
				} 
				else 
				{
					Log.i(TAG, "SentMsgToWechat failed");
					// The server's code and message replace the framework's values only when the
					// response has a non-zero code and a message; otherwise the transport's
					// errCode and errMsg are passed on.
					if(null!=response&&response.mErrcode!=0&&response.mErrmsg!=null){
						errCode = SfSpErrorCode.createECByWechatCode(response.mErrcode, SfTokenType.TYPE_WECHAT_OPEN);
						errMsg = response.mErrmsg;
					}
					
					if (null != cb) {
						cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
					}
				   }
				}			
				catch (RemoteException e) {
					Log.e(TAG, "## SentMsgToWechat error!! ## err=" + e.toString());
					e.printStackTrace();
				   }
				return false;
			}
		};
		req.request();
	    return req.getReqID();	
	}
	
	protected int sentVoiceToWechat(final Bundle bParam,final ISfAirMessageCallback cb){
		Log.i(TAG, "+++sentVoiceToWechat+++");
		
		// This writes into the caller's bundle, and the same bundle is reused for the send step,
		// so the caller sees changed keys afterwards.
		bParam.putString("access_token", mSfTokenWcPublic.getAccessToken());
		
		AbstractSfRequest req = new SfWcReqPostUploadMedia(mSvcMgr, bParam) {
		@Override
		public boolean onReqRespond(int reqID, boolean bSuccess, int httpSC, int errCode, String errMsg, SfWcResponseUploadMedia response) {
			try{
			  // A missing or empty media id counts as failure even when the transport succeeded.
			  if ((true == bSuccess) && (null != response)&&(null!=response.mMediaId)&&!(response.mMediaId.equalsIgnoreCase(""))) {
					Log.i(TAG, "UploadMedia success");
					// send the uploaded media id as a message
					bParam.putString("access_token", mSfTokenWcOpen.getAccessToken());
					bParam.putString("send_content", response.mMediaId);
					Log.d(TAG, "response.mMediaId=" + response.mMediaId);
					// The send step reports to cb under its own request id, which differs from the
					// upload id this method returned.
					sentTextToWeChat(bParam,cb);
		
			   }else{
				Log.i(TAG, "UploadMedia failed");
				if((null!=response)&&(response.mErrcode!=0)&&(response.mErrmsg!=null)){
					// Upload errors are mapped with the public token type, whereas send errors use
					// the open type.
					errCode = SfSpErrorCode.createECByWechatCode(response.mErrcode, SfTokenType.TYPE_WECHAT_PUBLIC);
					errMsg = response.mErrmsg;																	
				}
					if (null != cb) {
					cb.onResponse(reqID, false, httpSC, errCode, errMsg, Uri.parse(ERROR_URI_STRING), null);
					}
				 }		    	
										
			  } catch (RemoteException e) {
			Log.e(TAG, "## UploadMedia error!! ## err=" + e.toString());
	    		e.printStackTrace();
			  }
			return false;
		 }	
	   };
	   req.request();
       // This returns the upload request's id; on success the final result arrives under the send
       // request's id.
       return req.getReqID();	
	}
	
	private class ConnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
           
            // Only the mobile and Wi-Fi entries are checked; either one connected counts as a
            // working network. getNetworkInfo can return null for a type the device lacks, so each
            // entry is null-checked.
            NetworkInfo gprs = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean isGprsAvailable = false;
            boolean isWifiAvailable = false;

            if (null != gprs) {
                isGprsAvailable = gprs.isConnected();
            }
            if (null != wifi) {
                isWifiAvailable = wifi.isConnected();
            }
            if ((false == isGprsAvailable) &&
                    (false == isWifiAvailable)) {
                Log.v(TAG, "BroadcastReceiver : onReceive(), NO network");
                // The handler is null-checked because the service manager may not have created it
                // yet; the message carries only its what code.
                if ((null != mSvcMgr) && (null != mSvcMgr.getRequestMgrHandler())) {
                    mSvcMgr.getRequestMgrHandler().sendEmptyMessage(SfRequestMessage.MESSAGE_REQUEST_NETWORK_DISCONNECT);
                }
                mIsNetworkAvailable = false;
            } else {
                Log.v(TAG, "BroadcastReceiver : onReceive(), Network is OK");
                if ((null != mSvcMgr) && (null != mSvcMgr.getRequestMgrHandler())) {
                    mSvcMgr.getRequestMgrHandler().sendEmptyMessage(SfRequestMessage.MESSAGE_REQUEST_NETWORK_CONNECT);
                }
                mIsNetworkAvailable = true;
            }
        }
	}
}
