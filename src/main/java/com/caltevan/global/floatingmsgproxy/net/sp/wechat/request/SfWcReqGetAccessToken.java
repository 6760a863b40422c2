/*
 * Abstract GET request to the WeChat OAuth2 access_token endpoint; the concrete subclass supplies
 * onReqRespond through ISfWcReqCbGetAccessToken. The base compose() turns each entry of the
 * constructor's bundle into a query parameter. The base parse() classifies the reply before
 * SfWcParserAccessToken builds the typed response.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.request.SfRequestCategory;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestResult;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.callback.ISfWcReqCbGetAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser.SfWcParserAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseAccessToken;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public abstract class SfWcReqGetAccessToken extends SfWcReqBase implements ISfWcReqCbGetAccessToken {
	
	public SfWcReqGetAccessToken(SfSvcMgr mgr) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "GET";
		// Null makes the base compose() skip the merge, so the URL carries only what mParams
		// already holds.
		mReqParams = null;
	}
	
	
	public SfWcReqGetAccessToken(SfSvcMgr mgr, Bundle param) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "GET";
		// compose() copies every key in param into the query string; no key is checked here.
		mReqParams = param;
	}

	@Override
	protected void composeMore() {

	}

	@Override
	protected SfSpResponse parse(String responseValue) {
		Log.d("ProxyApplication", "<SfWcReqGetAccessToken> parse()");

		// The base result is always an SfSpResponseError, so the cast below holds. Boolean and
		// array replies also go on to SfWcParserAccessToken, because only PARSE_ERROR stops it.
		SfSpResponse response = super.parse(responseValue);
		if (((SfSpResponseError) response).getParseType() != SfSpErrorCode.Parse.PARSE_ERROR) {
			response = SfWcParserAccessToken.parse(responseValue);
		}
		return response;
	}

	@Override
	protected boolean respond(SfRequestResult data) {
		Log.d("ProxyApplication", "<SfWcReqGetAccessToken> respond()");
		// Passes the request id and the outcome to the subclass callback, and returns true in
		// every case.
		onReqRespond(this.mReqID, data.isSuccess(), data.getHttpstatus(), data.getErrorCode(), data.getReason(),
				(SfWcResponseAccessToken) data.getResponse());
		return true;
	}

	@Override
	protected String setUrl() {
		mUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
		return mUrl;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
}
