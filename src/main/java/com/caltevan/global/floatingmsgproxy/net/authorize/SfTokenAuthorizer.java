/*
 * Makes sure the token of a category holds an access token, fetching one through the ISfAirMessage
 * service when needed. authorizeToken takes the token from SfTokenMgr and dispatches by type. The
 * public token is fetched with a single request. The open token falls back from access token to
 * refresh token to oauth code, and with none of them it starts WXEntryActivity and reports
 * failure. Each fetch blocks the calling thread on a private lock until the service callback
 * fires. Success is then read back from the token object itself, never from the callback's success
 * flag.
 */
package com.caltevan.global.floatingmsgproxy.net.authorize;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessage;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessageCallback;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcPublic;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenBase;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenMgr;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenType;
import com.caltevan.global.floatingmsgproxy.utils.Log;
import com.caltevan.global.floatingmsgproxy.wxapi.WXEntryActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SfTokenAuthorizer {
	private static final String ACTION_WECHAT = "com.caltevan.airmessage.wechat.GET_OAUTH_CODDE";
    private static final String TAG = "SfTokenAuthorizer";
    private static SfTokenAuthorizer mInstance;
    private Object mReqOauthCodeLock = new Object();
    /**
     * Both service references are captured once in the constructor, so the singleton keeps
     * whatever the application returned on first use.
     */
    private SfTokenMgr mSfTokenMgr;
    private ISfAirMessage mISfAirMessage;
    private Context mContext;
    
    private SfTokenAuthorizer(Context context){
    	ProxyApplication application = ProxyApplication.getInstance();
		mSfTokenMgr = application.getSvcMgr().getTokenMgr();
		mISfAirMessage = application.getSfAirMessage();
        mContext = context;
    }
    
    /**
     * Synchronized so that threads racing on first use build only one instance; the context passed
     * on later calls is ignored.
     */
    public static synchronized SfTokenAuthorizer getInstance(Context context){
        if(mInstance == null)
            mInstance = new SfTokenAuthorizer(context);
        return mInstance;
    }
    
    /**
     * Token's Authorize Method.
     * Checks the token of the given category (1: WeChat open, 2: WeChat public)
     * and returns whether it holds a valid access token.
     */
    public synchronized boolean authorizeToken(int category, String msgId){
        // The method is synchronized on the singleton, so the blocking waits below also hold off
        // every other caller of authorizeToken until the service responds.
        Log.i(TAG, "++++ authorizeToken ++++" + category);
        boolean bResult = false;
    	SfTokenBase token = mSfTokenMgr.getToken(category);
    	
    	// With no token stored for the category, the result is false and no request is made.
    	if(token == null) return bResult;
    	// Any other category falls to default and returns false; each cast throws
    	// ClassCastException if the stored token is not the matching subclass.
    	switch (category) {
			case SfTokenType.TYPE_WECHAT_OPEN :
				bResult = authorizeWcOpenToken((SfTokenWcOpen) token, msgId);
				break;
			case SfTokenType.TYPE_WECHAT_PUBLIC :
				bResult = authorizeWcPublicToken((SfTokenWcPublic) token);
				break;

			default :
				break;
		}
    	return bResult;
    }

    /**
     * Public and not synchronized, so a direct call bypasses the lock that authorizeToken holds.
     */
    public boolean authorizeWcPublicToken(SfTokenWcPublic publicToken){
        Log.d(TAG, "++++ Authorize WeChat Public Token ++++");
        boolean bResult = true;
        // Only emptiness is tested: any non-empty access token returns true without a request.
        if(TextUtils.isEmpty(publicToken.getAccessToken())){
            Log.d(TAG, "Access token is invaided, try to get new access token...");
            bResult = blockToGetPublicAccessToken(publicToken);
            if(bResult){
            	Log.d(TAG, "get public access token success!");
            	Log.d(TAG, "++++ Authorize PublicToken Result OK ++++");
            }else{
            	Log.d(TAG, "get public access token failed!");
            }
        }else{
            Log.d(TAG, "++++ Authorize PublicToken Result OK ++++");
        }
        return bResult;
    }
    
    private boolean blockToGetPublicAccessToken(SfTokenWcPublic publicToken){
        Log.d(TAG, "++++ Block to get Public accessToken ++++");
        final Object lock = new Object();
        // The flag covers a response that arrives before this thread reaches wait: it is already
        // set, so the loop skips waiting. The loop also absorbs spurious wakeups.
        final AtomicBoolean responded = new AtomicBoolean(false);
        Bundle vAttr = new Bundle();
        // This is the only attribute sent, and its value is the only difference between the three
        // blocking requests.
        vAttr.putString("token", "get_public_token");
		try {
			mISfAirMessage.GetAccessToken(vAttr, new ISfAirMessageCallback() {
				@Override
				public IBinder asBinder() {
					return null;
				}

				@Override
				public void onResponse(int requestID, boolean success,
						int statusCode, int errorCode, String errorMessage,
						Uri uri, Map data) throws RemoteException {
					// notify must be called while holding the lock's monitor, otherwise it throws
					// IllegalMonitorStateException; the success and error arguments are not read.
					synchronized (lock) {
						Log.d(TAG, "respond to get Public AccessToken, notify Authorize Thread continue");
						responded.set(true);
						lock.notify();
					}
				}
			});
			// The lock is taken only after GetAccessToken returns, so the flag, not the notify,
			// decides whether to wait.
			synchronized (lock) {
				try {
					Log.d(TAG, "Authorize Thread wait for get Public AccessToken...");
					while (!responded.get()) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The token is re-read from the same object after the response arrives.
		return  !TextUtils.isEmpty(publicToken.getAccessToken());
    }

    /**
     * WeChat's Token Authorize Method.
     * Uses the access token if present, otherwise the refresh token, otherwise
     * the oauth code; without any of them an oauth code is requested.
     */
    private boolean authorizeWcOpenToken(SfTokenWcOpen openToken, String msgId){
        boolean bResult = false;
        Log.d(TAG, "++++ Authorize WeChat Open Token ++++");
        if(TextUtils.isEmpty(openToken.getAccessToken())){//need update access token
            Log.i(TAG, "Access token is invaided, try to use refresh token...");
            // For example, with an empty access token and a refresh token present, the refresh
            // request is sent. With all three empty, the oauth code is requested and false is
            // returned at once.
            if(TextUtils.isEmpty(openToken.getRefreshToken())){//need get oauth's code.
                Log.i(TAG, "Refresh token is invaided, try to use oauth code...");
    			if (TextUtils.isEmpty(openToken.getCode())) {
    				Log.i(TAG, "oauth code is invaided, must to get oauth code...");
    				// The msgId rides along on the activity intent; this call does not wait for a
    				// code, so bResult stays false.
    				requestGetOauthCode(msgId);
    			} else {
    				// A stored code is exchanged through the get_open_token request.
    				bResult = blockToGetAccessToken(openToken);
    				if(bResult){
    					Log.i(TAG, "get access token success!");
                    	Log.i(TAG, "++++ Authorize OpenToken Result OK ++++");
    				}else{
    					Log.i(TAG, "get access token failed!");
    				}
    			}
            }else{
            	Log.i(TAG, "Refresh token is ok, try to update access token...");
                bResult = blockToUpdateAccessToken(openToken);
                if(bResult){
                	Log.i(TAG, "update access token success!");
                	Log.i(TAG, "++++ Authorize OpenToken Result OK ++++");
                }else{
                	Log.i(TAG, "update access token failed!");
                }
            }
        }else{
            Log.i(TAG, "++++ Authorize OpenToken Result OK ++++");
            bResult = true;
        }
        return bResult;
    }
    
    private boolean blockToGetAccessToken(SfTokenWcOpen openToken){
        Log.i(TAG, "++++ Block to get accessToken ++++");
        final Object lock = new Object();
        final AtomicBoolean responded = new AtomicBoolean(false);
        Bundle vAttr = new Bundle();
        // Same blocking pattern as blockToGetPublicAccessToken, differing only in this request
        // value.
        vAttr.putString("token", "get_open_token");
		try {
			mISfAirMessage.GetAccessToken(vAttr, new ISfAirMessageCallback() {
				@Override
				public IBinder asBinder() {
					return null;
				}

				@Override
				public void onResponse(int requestID, boolean success,
						int statusCode, int errorCode, String errorMessage,
						Uri uri, Map data) throws RemoteException {
					synchronized (lock) {
						Log.i(TAG, "respond to get AccessToken, notify Authorize Thread continue");
						responded.set(true);
						lock.notify();
					}
				}
			});
			synchronized (lock) {
				try {
					Log.i(TAG, "Authorize Thread wait for get AccessToken...");
					while (!responded.get()) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return  !TextUtils.isEmpty(openToken.getAccessToken());
    }

    
    private boolean blockToUpdateAccessToken(SfTokenWcOpen openToken){
        Log.d(TAG, "++++ Block to update accessToken ++++");
        final Object lock = new Object();
        final AtomicBoolean responded = new AtomicBoolean(false);
        Bundle vAttr = new Bundle();
        // Same blocking pattern again, this time with the refresh request value.
        vAttr.putString("token", "refresh_open_token");
		try {
			mISfAirMessage.GetAccessToken(vAttr, new ISfAirMessageCallback() {
				@Override
				public IBinder asBinder() {
					return null;
				}

				@Override
				public void onResponse(int requestID, boolean success,
						int statusCode, int errorCode, String errorMessage,
						Uri uri, Map data) throws RemoteException {
					synchronized (lock) {
						Log.d(TAG, "respond to update access token, notify Authorize Thread continue");
						responded.set(true);
						lock.notify();
					}
				}
			});
			synchronized (lock) {
				try {
					Log.d(TAG, "Authorize Thread wait for update access token...");	
					while (!responded.get()) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// As in the other fetches, success means the token now holds a non-empty access token.
		return  !TextUtils.isEmpty(openToken.getAccessToken());
    }
    

	private void requestGetOauthCode(String msgId) {
		
		Log.d(TAG, "++++ request oauth code ++++");
		
		Intent intentoauth = new Intent(mContext,WXEntryActivity.class);
		intentoauth.putExtra("message_id", msgId);
		// Required when mContext is not an Activity, since starting an activity from any other
		// context without a new task is rejected.
		intentoauth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentoauth.setAction(ACTION_WECHAT);
		mContext.startActivity(intentoauth);	
		
	}

}
