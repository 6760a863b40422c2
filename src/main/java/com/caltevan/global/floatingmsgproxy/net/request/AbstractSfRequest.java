/*
 * Base class for one outbound request driven by the request manager's Handler. request() arms a
 * 40-second timeout Timer and posts the object as MESSAGE_REQUEST. When the manager dispatches it,
 * process() builds the HTTP request through compose() and runs it on an SfHttpThread. The callback
 * then turns the status and parse() output into an SfRequestResult, which it posts back as
 * MESSAGE_RESPONSE. Subclasses supply compose, parse, check, respond and restoreToken. The manager
 * reads mState and mRetryCnt to pick the next READY request and to bound retries.
 */
package com.caltevan.global.floatingmsgproxy.net.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caltevan.global.floatingmsgproxy.net.http.ISfHttpCallback;
import com.caltevan.global.floatingmsgproxy.net.http.SfHttpClient;
import com.caltevan.global.floatingmsgproxy.net.http.SfHttpMgr;
import com.caltevan.global.floatingmsgproxy.net.http.SfHttpRequest;
import com.caltevan.global.floatingmsgproxy.net.http.SfHttpThread;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractSfRequest {
	public static final int INVALID_ID = -1;

	/**
	 * Delay after request() before the timer posts MESSAGE_REQUEST_TIMEOUT; a response arriving
	 * first cancels it.
	 */
	private static final long REQUEST_TIMEOUT_DURATION = 40 * 1000;
	/**
	 * isMaxRetry() becomes true once mRetryCnt reaches exactly this value, so a temporary error is
	 * retried twice before the manager gives up.
	 */
	private static final int REQUEST_RETRY_MAX = 2;

	/**
	 * A counter shared by all subclasses; it starts at INVALID_ID and is incremented before use,
	 * so the first request gets id 0.
	 */
	private static int mReqID_Base = INVALID_ID;

	protected int mReqID = INVALID_ID;
	protected int mState = SfRequestState.STATE_INIT;
	protected int mCategory = SfRequestCategory.CATEGORY_NORMAL;
	protected String mSpType;

	/**
	 * Set by send() so that abort() can stop an in-flight HTTP thread; null until the first send.
	 */
	private SfHttpThread mSendingThread;
	protected SfSvcMgr mSvcMgr;
	private Timer mRequestTimer;
	private int mRetryCnt;
	
	protected AbstractSfRequest(SfSvcMgr svcMgr, String spType, int request_category) {

		mReqID_Base++;
		mReqID = mReqID_Base;
		mSpType = spType;
		mCategory = request_category;
		mSvcMgr = svcMgr;
	}

	/**
	 * The timeout message carries only the id in a Bundle, and the manager maps it to
	 * EC_REQ_TIMEOUT. A new Timer is made on each call because a cancelled java.util.Timer cannot
	 * schedule again.
	 */
	public boolean request() {

		// Create a timer for this request.

		mRequestTimer = new Timer();
		mRequestTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				Log.w("ProxyApplication", "TimerTask : run() : mReqID = [" + mReqID + "] TIMEOUT!!");
				Bundle data = new Bundle();
				data.putInt("reqID", mReqID);

				Handler reqMgrHandler = mSvcMgr.getRequestMgrHandler();
				Message msg = reqMgrHandler.obtainMessage(SfRequestMessage.MESSAGE_REQUEST_TIMEOUT);
				msg.setData(data);
				reqMgrHandler.sendMessage(msg);
			}
		}, REQUEST_TIMEOUT_DURATION);

		// Request the message to Requet Manager thread. 

		setState(SfRequestState.STATE_READY);
		Handler reqMgrHandler = mSvcMgr.getRequestMgrHandler();
		Message msg = reqMgrHandler.obtainMessage(SfRequestMessage.MESSAGE_REQUEST, this);
		reqMgrHandler.sendMessage(msg);
		return true;
	}

	/**
	 * The manager calls this on its own thread after setting the state to SENT; reqMgrHandler is
	 * where the result is posted.
	 */
	public boolean process(final Handler reqMgrHandler) {
		if (mReqID == INVALID_ID) {
			throw new RuntimeException("reqID is invalid or callback is not registered.");
		}
		send(compose(), new ISfHttpCallback() {

			@Override
			public void onResponse(int httpStatus, int errorCode, String content) {
			
				printResponseLog(httpStatus, errorCode, content);

				// A request already finished, for instance by a timeout the manager has processed,
				// drops the late response instead of reporting a second outcome.
				if (mState == SfRequestState.STATE_FINISHED) {
					Log.i("ProxyApplication", "onResponse : mReqID(" + mReqID + ") is finished!!");
				} else {
					setState(SfRequestState.STATE_RECEIVED);
					// Cancelling here keeps the pending timer from producing a second outcome for
					// the same id.
					cancelRequestTimer();

					boolean bSuccess = false;
					SfSpResponse response = parse(content);
					SfSpResponseError error = null;
					if (response instanceof SfSpResponseError) {
						error = (SfSpResponseError) response;
					}
					SfRequestResult result = null;

					// The response counts as a failure when the status is not 200, or when parse()
					// returned an error object marked as a parse error. Example: status 404 with
					// errorCode -1 takes this branch, and check(404, response) supplies the code.
					if((response != null  &&  error != null  &&  error.getParseType() == SfSpErrorCode.Parse.PARSE_ERROR)
							|| (httpStatus != HttpURLConnection.HTTP_OK)){
                        
						if (errorCode < 0) {
							errorCode = check(httpStatus, response);
						}
						String reason = null;
						if (error != null) {
							reason = error.getErrorMessage();
						}
						result = new SfRequestResult(mReqID, bSuccess, httpStatus, errorCode, reason, null, null);
                    } else{
						// A success result still carries the transport's errorCode. The manager
						// calls processResponse only when that code equals EC_OK and otherwise
						// routes the result through processError.
						bSuccess = true;
						result = new SfRequestResult(mReqID, bSuccess,
								httpStatus, errorCode, null, content, response);
					}

					Message msg = reqMgrHandler.obtainMessage(SfRequestMessage.MESSAGE_RESPONSE, result);
					reqMgrHandler.sendMessage(msg);
				}
			}
		});

		return true;
	}

	/**
	 * A null from compose() is reported as MESSAGE_REQUEST_NULL, which the manager treats as
	 * EC_REQ_ACCOUNT_ERROR. Otherwise a client is looked up by the URI's host and a new thread is
	 * started for this send.
	 */
	private void send(SfHttpRequest httpRequest, ISfHttpCallback callback) {

		if (httpRequest == null) {
			Bundle data = new Bundle();
			data.putInt("reqID", mReqID);

			Handler reqMgrHandler = mSvcMgr.getRequestMgrHandler();
			Message msg = reqMgrHandler.obtainMessage(SfRequestMessage.MESSAGE_REQUEST_NULL);
			msg.setData(data);
			reqMgrHandler.sendMessage(msg);
		} else {
			Log.d("ProxyApplication", httpRequest.toString());

			SfHttpMgr httpMgr = mSvcMgr.getHttpMgr();
			URI uri = httpRequest.getURI();

			if (httpMgr == null || uri == null) {
				throw new RuntimeException("httpMgr or uri is null.");
			} else {
				SfHttpClient httpClient = httpMgr.getHttpClient(uri.getHost());
				mSendingThread = new SfHttpThread(httpClient, httpRequest, callback);
				mSendingThread.start();
			}
		}
	}

	/**
	 * The manager calls this before finishing a timed-out, cancelled or capped request. It leaves
	 * mState unchanged.
	 */
	public boolean abort() {
		cancelRequestTimer();

		if (mSendingThread != null) {
			mSendingThread.abort();
		}
		return true;
	}

	/**
	 * Reposts the same object under the same id. The manager's map put replaces the existing
	 * entry, and a LinkedHashMap keeps a replaced key in its original place in dispatch order.
	 */
	public void retryRequest() {
		Log.v("ProxyApplication", "Retry Request : reqID = " + mReqID);
		setState(SfRequestState.STATE_READY);

		Handler reqMgrHandler = mSvcMgr.getRequestMgrHandler();
		Message msg = reqMgrHandler.obtainMessage(SfRequestMessage.MESSAGE_REQUEST, this);
		reqMgrHandler.sendMessage(msg);
	}

	public int getReqID() {
		return mReqID;
	}

	public void setReqID(int iReqID) {
		this.mReqID = iReqID;
	}

	public int getState() {
		return mState;
	}

	public void setState(int iState) {
		this.mState = iState;
		Log.v("ProxyApplication", "Request state is changed. : reqID = "
				+ mReqID + ", state = " + mState);
	}

	public int getCategory() {
		return this.mCategory;
	}

	public String getSpType() {
		return mSpType;
	}

	protected abstract boolean respond(SfRequestResult requestResult);

	protected abstract void restoreToken(); // after REQUEST_TOKEN_REFRESH, this function
									// is called.

	protected abstract SfSpResponse parse(String xmlRes);

	protected abstract SfHttpRequest compose();

	/**
	 * Called from process() only when the transport gave a negative errorCode on a failed
	 * response, to derive a code from the status and the parsed body.
	 */
	abstract protected int check(int httpStatus, SfSpResponse response);

	public void cancelRequestTimer() {
		if (mRequestTimer != null) {
			Log.v("ProxyApplication", "cancelRequestTimer() : reqID = [" + mReqID + "] Timer CANCELED!");
			mRequestTimer.cancel();
		}
	}

	public boolean isMaxRetry() {
		Log.i("ProxyApplication", "********************* isMaxRetry : " + mRetryCnt + " *********************");
		return (mRetryCnt == REQUEST_RETRY_MAX);
	}

	/**
	 * The count is floored at 0. The manager calls this on a session error, so a token refresh
	 * does not use up a retry.
	 */
	public void decreaseRetryCnt() {
		mRetryCnt--;
		if (mRetryCnt < 0) {
			mRetryCnt = 0;
		}
		Log.i("ProxyApplication", "********************* decreaseRetryCnt : " + mRetryCnt + " *********************");
	}

	public void increaseRetryCnt() {
		mRetryCnt++;
		Log.i("ProxyApplication", "********************* increaseRetryCnt : " + mRetryCnt + " *********************");
	}

	/**
	 * Content is logged in 400-character slices while the offset is at most 30000, so at most 76
	 * slices (30400 characters) appear. Example: a length of 900 logs 0–400, then 400–800, then
	 * 800–900 and stops.
	 */
	private void printResponseLog(int httpStatus, int errorCode, String content) {
		Log.d("ProxyApplication", "##########################################################################################");
		Log.d("ProxyApplication", "<< RESPONSE >>");
		Log.d("ProxyApplication", "reqID = " + mReqID);
		Log.d("ProxyApplication", "HTTP status = " + httpStatus);
		if (errorCode > 0) {
			Log.d("ProxyApplication", "Error Code = " + errorCode);
		}
		if (content != null) {
			int cnt = 0;
			int DIV = 400;
			int len = content.length();
			if (len > 0) {
				Log.d("ProxyApplication", "content = ");
				while (cnt <= 30000) {
					if ((cnt + DIV) >= len) {
						Log.d("ProxyApplication", content.substring(cnt, len));
						break;
					}
					Log.d("ProxyApplication", content.substring(cnt, cnt + DIV));
					cnt = cnt + DIV;
				}
			}
		}
		Log.i("ProxyApplication", "##########################################################################################");
	}
}
