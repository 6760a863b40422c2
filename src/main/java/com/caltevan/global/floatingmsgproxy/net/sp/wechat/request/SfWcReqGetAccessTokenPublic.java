/*
 * Abstract GET request to the WeChat cgi-bin token endpoint. It works like the OAuth2 token
 * request but has its own parser, response type and callback interface,
 * ISfWcReqCbGetAccessTokenPublic. The base compose() turns the constructor bundle into the query
 * string, and parse() keeps the base error object for error replies.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.request.SfRequestCategory;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestResult;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.callback.ISfWcReqCbGetAccessTokenPublic;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser.SfWcParserAccessTokenPublic;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseAccessTokenPublic;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public abstract class SfWcReqGetAccessTokenPublic extends SfWcReqBase implements ISfWcReqCbGetAccessTokenPublic {
	
	public SfWcReqGetAccessTokenPublic(SfSvcMgr mgr) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "GET";
		// With no bundle, compose() merges nothing into mParams, so no caller parameters reach the
		// URL.
		mReqParams = null;
	}
	
	
	public SfWcReqGetAccessTokenPublic(SfSvcMgr mgr, Bundle param) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "GET";
		// Every entry of param becomes a query parameter when compose() runs.
		mReqParams = param;
	}

	@Override
	protected void composeMore() {

	}

	@Override
	protected SfSpResponse parse(String responseValue) {
		Log.d("ProxyApplication", "<SfWcReqGetAccessTokenPublic> parse()");

		// Only a PARSE_ERROR result is returned as the base error object; boolean, array and
		// object replies are all handed to SfWcParserAccessTokenPublic.
		SfSpResponse response = super.parse(responseValue);
		if (((SfSpResponseError) response).getParseType() != SfSpErrorCode.Parse.PARSE_ERROR) {
			response = SfWcParserAccessTokenPublic.parse(responseValue);
		}
		return response;
	}

	@Override
	protected boolean respond(SfRequestResult data) {
		Log.d("ProxyApplication", "<SfWcReqGetAccessTokenPublic> respond()");
		// Casts the stored response to SfWcResponseAccessTokenPublic and hands it to the callback
		// with the success flag, HTTP status, error code and reason; always returns true.
		onReqRespond(this.mReqID, data.isSuccess(), data.getHttpstatus(), data.getErrorCode(), data.getReason(),
				(SfWcResponseAccessTokenPublic) data.getResponse());
		return true;
	}

	@Override
	protected String setUrl() {
		mUrl = "https://api.weixin.qq.com/cgi-bin/token";
		return mUrl;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
}
