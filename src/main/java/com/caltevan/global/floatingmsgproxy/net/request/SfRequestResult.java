/*
 * Carries one request's outcome from the HTTP callback or from the manager to respond(). Content
 * is filled only on the success path in AbstractSfRequest; results built by the manager's
 * processError carry none.
 */
package com.caltevan.global.floatingmsgproxy.net.request;

import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;

public class SfRequestResult {
	private int mReqID;
	private boolean mbSuccess;
	private int mHttpstatus;
	private int mErrorCode;
	private String mReason;
	private String mContent;
	private SfSpResponse mResponse;

	public SfRequestResult(int iReqID, boolean bSuccess, int iHttpstatus,
						   int iErrorCode, String strReason, String strContent, SfSpResponse response) {
		mReqID = iReqID;
		mbSuccess = bSuccess;
		this.mHttpstatus = iHttpstatus;
		this.mErrorCode = iErrorCode;
		this.mReason = strReason;
		mResponse = response;
		mContent = strContent;
	}

	public int getReqID() {
		return mReqID;
	}

	public boolean isSuccess() {
		return mbSuccess;
	}

	public int getHttpstatus() {
		return mHttpstatus;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getReason() {
		return mReason;
	}

	public String getContent() {
		return mContent;
	}

	public SfSpResponse getResponse() {
		return mResponse;
	}
	/**
	 * The manager uses this to relabel a temporary error as EC_REQ_OVER_RETRY before finishing.
	 */
	public void setErrorCode(int iErrCode) {
		this.mErrorCode = iErrCode;
	}
}
