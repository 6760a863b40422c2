/*
 * Abstract GET request to the WeChat cgi-bin user/info endpoint, answered through
 * ISfWcReqCbGetUserInfo. The base compose() turns the constructor's bundle into the query string,
 * and the base parse() screens the reply for error shapes. SfWcParserUserInfo then builds the
 * typed user-info response, which respond() passes to the callback.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.request.SfRequestCategory;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestResult;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.callback.ISfWcReqCbGetUserInfo;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser.SfWcParserUserInfo;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseUserInfo;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public abstract class SfWcReqGetUserInfo extends SfWcReqBase implements ISfWcReqCbGetUserInfo {
	
	public SfWcReqGetUserInfo(SfSvcMgr mgr) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "GET";
		// Null means compose() adds no caller parameters, so the URL carries only existing mParams
		// entries.
		mReqParams = null;
	}
	
	
	public SfWcReqGetUserInfo(SfSvcMgr mgr, Bundle param) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "GET";
		// Each key of param is sent as a query parameter by the base compose().
		mReqParams = param;
	}

	@Override
	protected void composeMore() {

	}

	@Override
	protected SfSpResponse parse(String responseValue) {
		Log.d("ProxyApplication", "<SfWcReqGetUserInfo> parse()");

		// The base method always returns an SfSpResponseError, so the cast in the check below
		// cannot fail.
		SfSpResponse response = super.parse(responseValue);
		// An error reply keeps the base SfSpResponseError. Other replies are parsed by
		// SfWcParserUserInfo.
		if (((SfSpResponseError) response).getParseType() != SfSpErrorCode.Parse.PARSE_ERROR) {
			response = SfWcParserUserInfo.parse(responseValue);
		}
		return response;
	}

	@Override
	protected boolean respond(SfRequestResult data) {
		Log.d("ProxyApplication", "<SfWcReqGetUserInfo> respond()");
		// Casts the response to SfWcResponseUserInfo and forwards it with the request id, success
		// flag, HTTP status, error code and reason; always returns true.
		onReqRespond(this.mReqID, data.isSuccess(), data.getHttpstatus(), data.getErrorCode(), data.getReason(),
				(SfWcResponseUserInfo) data.getResponse());
		return true;
	}

	@Override
	protected String setUrl() {
		// Combined with the query string built from the constructor bundle in compose().
		mUrl = "https://api.weixin.qq.com/cgi-bin/user/info";
		return mUrl;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
}
