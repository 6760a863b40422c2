/*
 * Runs a Looper thread whose Handler owns the request lifecycle. Requests arrive as
 * MESSAGE_REQUEST and are kept in an insertion-ordered map keyed by id. After handling a message,
 * the handler may dispatch the first READY request, moving it to SENT and calling process().
 * Responses, timeouts, cancels and network changes arrive as further messages. Each one ends in a
 * retry or in processResponse, which marks the request FINISHED, calls respond() and removes it.
 * mLocker guards the map, and mSentReqCnt counts dispatched requests to cap work in flight.
 */
package com.caltevan.global.floatingmsgproxy.net.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class SfRequestMgr extends Thread {
	
	private boolean mIsNetworkAvailable = true;
	
	public static final int STATE_FREE = 0;
	public static final int STATE_LOCK = 1;

	/**
	 * A zero-length array used only as a monitor; because it is static, every manager instance
	 * shares it.
	 */
	private static Byte[] mLocker = new Byte[0];

	private Handler mHandler;
	private final Semaphore mHandlerReady = new Semaphore(0);
	/**
	 * Insertion order decides which READY request is sent next. The map is created in initialize()
	 * before the thread starts, so it exists before any message is handled.
	 */
	private Map<Integer, AbstractSfRequest> mRequestMap;
	private int mState;
	/**
	 * Incremented on each dispatch and decremented on each response, timeout, null request and
	 * cancel. At 30 or more, the dispatch step holds back.
	 */
	private int mSentReqCnt;

	/**
	 * A new request is rejected with EC_REQ_FULL_ERROR when the map holds more than this after
	 * insertion. With 50 already queued, the 51st is put in, counted, then aborted and removed.
	 */
	private static final int REQUEST_MAX_COUNT = 50;

	public void initialize() {
		synchronized (mLocker) {
			mRequestMap = new LinkedHashMap<>();
		}
		// mHandler is set inside run(); waiting for it lets requests be sent as soon as this returns.
		start();
		mHandlerReady.acquireUninterruptibly();
	}

	@Override
	public void run() {
		Looper.prepare();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AbstractSfRequest req = null;

				switch (msg.what) {
					// Receives the request from the sender.
					case SfRequestMessage.MESSAGE_REQUEST:
						Log.v("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_REQUEST");
						// The request is stored before the network and size checks so that
						// processError can find it by id, abort it and remove it.
						if (msg.obj != null && msg.obj instanceof AbstractSfRequest) {
							req = (AbstractSfRequest) msg.obj;
							synchronized (mLocker) {
								mRequestMap.put(req.getReqID(), req);
								Log.d("ProxyApplication", "SfRequestMgr : handleMessage() - Insert request - mRequestMap [" + req.getCategory() + "] count is " + mRequestMap.size());
							}
							if( !mIsNetworkAvailable ) {
								Log.v("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_REQUEST, Network error!");
								// network error
								processError(req.getReqID(),false, 0, SfSpErrorCode.EC_REQ_NETWORK_DISCONNECT_ERROR, null, null);
								// Returning here skips the dispatch step at the end of the handler
								// for this message.
								return;
							} else {
								if (getCurrentRequestCount() > REQUEST_MAX_COUNT) {// check request count
									processError(req.getReqID(), false, 0, SfSpErrorCode.EC_REQ_FULL_ERROR, null, null);
									return;
								}
							}
						}
						break;
						// Receives the message of response from the receiver.
					case SfRequestMessage.MESSAGE_RESPONSE:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_RESPONSE");
						if (msg.obj != null && msg.obj instanceof SfRequestResult) {
							SfRequestResult result = (SfRequestResult) msg.obj;
							req = getRequest(result.getReqID());
							
							if( !mIsNetworkAvailable ) {
								Log.v("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_RESPONSE, Network error!");
								processError(result.getReqID(),false, 0, SfSpErrorCode.EC_REQ_NETWORK_DISCONNECT_ERROR, null, null);
								return;
							} 
							// A null lookup means the request has already left the map, for
							// example after a timeout, so the late result is dropped.
							if (req != null) {
								mSentReqCnt--;
								// Succeed to receive response and parsing.
								if(result.getErrorCode() == SfSpErrorCode.EC_OK) {
									processResponse(result);
								} else {
									// Failed to receive response or parsing.
									processError(result.getReqID(), result.isSuccess(), result.getHttpstatus(),
											result.getErrorCode(), result.getReason(), result.getResponse());
								}
							}
						}
						break;
					case SfRequestMessage.MESSAGE_REQUEST_TIMEOUT:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_REQUEST_TIMEOUT");
						Bundle data = msg.getData();
						if (data != null) {
							mSentReqCnt--;
							processError(data.getInt("reqID"), false, 0, SfSpErrorCode.EC_REQ_TIMEOUT, null, null);
						}
						break;
					case SfRequestMessage.MESSAGE_REQUEST_NULL:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_REQUEST_NULL");
						data = msg.getData();
						if (data != null) {
							mSentReqCnt--;
							processError(data.getInt("reqID"), false, 0, SfSpErrorCode.EC_REQ_ACCOUNT_ERROR, null, null);
						}
						break;
					case SfRequestMessage.MESSAGE_REQUEST_CANCEL_BY_ID:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_CANCEL_REQUEST_BY_ID");
						// obj must be the Integer id; INVALID_ID is ignored.
						int reqId = (Integer) msg.obj;
						if (reqId != AbstractSfRequest.INVALID_ID) {
							mSentReqCnt--;
							processError(reqId, false, 0, SfSpErrorCode.EC_REQ_CANCEL, null, null);
						}
						break;
					case SfRequestMessage.MESSAGE_REQUEST_CANCEL_ALL:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_REQUEST_CANCEL_ALL");
						// A copy of the keys is iterated because processError removes entries from
						// the map.
						List<Integer> reqIDList = getRequestMapKeyset();
						int size = reqIDList.size();
						for (int ii = 0; ii < size; ii++) {
							mSentReqCnt--;
							processError(reqIDList.get(ii), false, 0, SfSpErrorCode.EC_REQ_CANCEL, null, null);
						}
						break;
					case SfRequestMessage.MESSAGE_REQUEST_NETWORK_DISCONNECT:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_REQUEST_NETWORK_DISCONNECT");
						mIsNetworkAvailable = false;
						reqIDList = getRequestMapKeyset();
						size  = reqIDList.size();
						synchronized (mLocker) {
							for (int ii = 0; ii < size; ii++) {
								mSentReqCnt--;
								processError(reqIDList.get(ii), false, 0, SfSpErrorCode.EC_REQ_NETWORK_DISCONNECT_ERROR, null, null);
							}
						}
						break;
					case SfRequestMessage.MESSAGE_REQUEST_NETWORK_CONNECT:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : MESSAGE_REQUEST_NETWORK_CONNECT");
						mIsNetworkAvailable = true;
						break;
				}
				// After any message that did not return early, at most one READY request is
				// dispatched, so sends are paced by incoming messages.
				mState = getCurrentHttpClientState();
				switch (mState) {
					case SfRequestMgr.STATE_FREE:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : STATE_FREE");
						// Get what request be able to be executed next.
						AbstractSfRequest curReq = getReservedRequest();
						if (curReq != null) {
							curReq.setState(SfRequestState.STATE_SENT);
							curReq.process(mHandler);
							mSentReqCnt++;
						}
						break;
					case SfRequestMgr.STATE_LOCK:
						Log.i("ProxyApplication", "SfRequestMgr : handleMessage() : STATE_LOCK");
						break;
				}

			}
		};
		mHandlerReady.release();
		Looper.loop();
	}

	/**
	 * Null until run() has created the Handler; initialize() blocks until that has happened.
	 */
	public Handler getRequestMgrHandle() {
		return mHandler;
	}

	/**
	 * Returns LOCK only when 30 or more requests are counted as sent and FREE in every other case.
	 * The dispatch step then simply finds nothing when no request is READY.
	 */
	private int getCurrentHttpClientState() {
		int state = SfRequestMgr.STATE_FREE;
		if ( mSentReqCnt >= 30) {
			state = SfRequestMgr.STATE_LOCK;
		} else {
			AbstractSfRequest curReq = getReservedRequest();
			if (curReq == null) {
				state = SfRequestMgr.STATE_FREE;
			}
		}
		return state;
	}

	private int getCurrentRequestCount() {
		int size;
		synchronized (mLocker) {
			size = mRequestMap.size();
		}
		return size;
	}

	/**
	 * Scans in insertion order and returns the first READY request, or null if there is none.
	 */
	private AbstractSfRequest getReservedRequest() {
		AbstractSfRequest curReq = null;
		synchronized(mLocker) {
			Iterator<Integer> iter = mRequestMap.keySet().iterator();
			while (iter != null && iter.hasNext()) {
				curReq = mRequestMap.get(iter.next());
				if (curReq.getState() == SfRequestState.STATE_READY) {// the request is found.
					break;
				}
				curReq = null;
			}
		}
		return curReq;
	}

	private AbstractSfRequest getRequest(int iReqId) {
		synchronized(mLocker) {
			return mRequestMap.get(iReqId);
		}
	}

	private void removeRequest(int iReqID, int requestCategory) {
		synchronized(mLocker) {
			mRequestMap.remove(iReqID);
			Log.d("ProxyApplication", "removeRequest : mRequestMap[" + requestCategory + "]=" + iReqID + " count is " + mRequestMap.size());
		}
	}

	/**
	 * An id that is no longer in the map has no effect, so finishing the same request a second
	 * time does nothing.
	 */
	private void processResponse(SfRequestResult result) {
		AbstractSfRequest req = getRequest(result.getReqID());
		if (req != null) {
			req.setState(SfRequestState.STATE_FINISHED);
			req.respond(result);
			removeRequest(req.getReqID(), req.getCategory());
		}
	}

	/**
	 * Chooses by error code. A session error resets the request to READY, gives back a retry and
	 * calls restoreToken, leaving the request in the map to be resent. A temporary error retries
	 * until isMaxRetry(), then finishes with EC_REQ_OVER_RETRY. The locally raised codes abort any
	 * send in flight and then finish. Other codes finish directly, so respond() receives the error
	 * result.
	 */
	private void processError(int reqID , boolean bSuccess, int httpStatus, int iError, String strReason, SfSpResponse response) {
		AbstractSfRequest req = getRequest(reqID);
		SfRequestResult result = new SfRequestResult(reqID, bSuccess, httpStatus, iError, strReason, null,response);
		Log.i("ProxyApplication", "processError : errorCode[reqID(" + reqID + "):" + iError + "]");
		switch (iError) {
			case SfSpErrorCode.EC_REQ_SESSION_ERROR: // token refresh
				req.setState(SfRequestState.STATE_READY);// TokenRefresh messages send
				req.decreaseRetryCnt();
				req.restoreToken();
				break;
			case SfSpErrorCode.EC_REQ_TEMPORARY_ERROR: // token expired
				// Example: a count of 0 retries and becomes 1, a count of 1 retries and becomes 2,
				// and the third temporary error sees 2 and finishes.
				if (req.isMaxRetry()) {
					req.abort();
					result.setErrorCode(SfSpErrorCode.EC_REQ_OVER_RETRY);
					processResponse(result);
				} else {
					req.increaseRetryCnt();
					req.retryRequest();
				}
				break;
			case SfSpErrorCode.EC_REQ_FULL_ERROR:
			case SfSpErrorCode.EC_REQ_TIMEOUT:
			case SfSpErrorCode.EC_REQ_CANCEL:
			case SfSpErrorCode.EC_REQ_ACCOUNT_ERROR:
			case SfSpErrorCode.EC_REQ_NETWORK_DISCONNECT_ERROR:
				if (req != null) {
					req.abort();
				}
				processResponse(result);
				break;
			default: // error of HTTP level or SP level.
				processResponse(result);
				break;
		}
	}

	/**
	 * Takes a snapshot under the lock so callers can iterate while the map shrinks.
	 */
	private List<Integer> getRequestMapKeyset() {
		List<Integer> reqIDList;
		synchronized (mLocker) {
			reqIDList = new ArrayList<Integer>(mRequestMap.keySet());
		}
		return reqIDList;
	}
}
