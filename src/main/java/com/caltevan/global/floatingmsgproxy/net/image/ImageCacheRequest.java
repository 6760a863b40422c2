package com.caltevan.global.floatingmsgproxy.net.image;

import android.os.Handler;
import android.os.Message;

import com.caltevan.global.floatingmsgproxy.utils.Log;

/**
 * One client image request, queued in the framework under an app ID and URL; mID stays INVALID_ID
 * until assigned.
 */
public class ImageCacheRequest {

	protected static final String TAG = ImageCacheLogTag.COMMON;

	public static final int INVALID_ID = -1 ;

	/**
	 * isMaxRetry turns true only once the count exceeds this, so a request may be retried once,
	 * giving two attempts in total.
	 */
	public static final int MAX_RETRY_COUNT = 1;

	int mAppID = ImageCacheRequest.INVALID_ID;
	int mID = ImageCacheRequest.INVALID_ID;
	int mStatus = ImageCacheReqStatus.NORMAL;
	int mRetryCount = 0;

	boolean mbSerial = false;
	boolean mbAutoPolling = false;

	/**
	 * Will be used in case of error retry.
	 * When error is occurred during RESP_SENDING of request, framework should retry.
	 * In this case the request should not be appeared as serial request.
	 */
	boolean mbTempRetry = false;


	String mUrl = "";

	public ImageCacheRequest(int appID,String photoURL)
	{
		mAppID = appID;
		setUrl(photoURL);
	}

	public int getReqStatus() {
		return mStatus;
	}
	public void setReqStatus(int reqStatus) {
		this.mStatus = reqStatus;
	}

	public boolean isSerial() {
		return mbSerial;
	}

	public boolean isAutoPolling() {
		return mbAutoPolling;
	}

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		this.mID = id;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	//Send request to the framework
	public int send(ImageCacheFramework fwk,Handler hdr)
	{
		// The framework assigns the ID when the request is enqueued, so it is already known before
		// the main handler processes the request.
		int reqId = 0;

		//Enqueue to framework and get the request ID
		reqId = fwk.addToQueue(this);

		//Call framework's handler
		int threadMessage = ImageCacheThreadMessageType.PROCESS_REQUEST;

		//obtain Message Instance from the framework's main handler
		Message msg = hdr.obtainMessage(threadMessage);
		// The message carries no payload; the main handler pulls work from the framework queue, so
		// one message may serve several queued requests.
		hdr.sendMessage(msg);

		Log.i(TAG, "XgImageCacheRequest : send() : sendThreadMessage[" + "PROCESS_REQUEST" + "]");
		return reqId;
	}

	public int getAppID() {
		return mAppID;
	}

	public void increaseRetryCount() {
		mRetryCount++;
	}

	public boolean isMaxRetry() {
		return (mRetryCount > ImageCacheRequest.MAX_RETRY_COUNT);
	}

	public void setTempRetry() {
		this.mbTempRetry = true;
	}

	public boolean getTempRetry() {
		return this.mbTempRetry;
	}
}
