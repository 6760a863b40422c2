/*
 * Abstract GET request to the WeChat OAuth2 refresh_token endpoint. It reuses the access-token
 * parser, the response type and the callback interface ISfWcReqCbGetAccessToken, so a refreshed
 * token reaches the callback in the same form as a newly issued one. Only the URL differs from
 * SfWcReqGetAccessToken.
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

public abstract class SfWcReqGetRefreshAccessToken extends SfWcReqBase implements ISfWcReqCbGetAccessToken {
	
	public SfWcReqGetRefreshAccessToken(SfSvcMgr mgr) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "GET";
		// Null makes compose() skip copying caller parameters, so only mParams entries form the
		// query string.
		mReqParams = null;
	}
	
	
	public SfWcReqGetRefreshAccessToken(SfSvcMgr mgr, Bundle param) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "GET";
		// compose() copies every key of param into the query string unchanged.
		mReqParams = param;
	}

	@Override
	protected void composeMore() {

	}

	@Override
	protected SfSpResponse parse(String responseValue) {
		Log.d("ProxyApplication", "<SfWcReqGetRefreshAccessToken> parse()");

		// The base parse() always returns an SfSpResponseError, which makes the cast below valid;
		// any type other than PARSE_ERROR sends the text on to SfWcParserAccessToken.
		SfSpResponse response = super.parse(responseValue);
		if (((SfSpResponseError) response).getParseType() != SfSpErrorCode.Parse.PARSE_ERROR) {
			response = SfWcParserAccessToken.parse(responseValue);
		}
		return response;
	}

	@Override
	protected boolean respond(SfRequestResult data) {
		Log.d("ProxyApplication", "<SfWcReqGetRefreshAccessToken> respond()");
		// The response is cast to the same SfWcResponseAccessToken type used for a new token; the
		// method always returns true.
		onReqRespond(this.mReqID, data.isSuccess(), data.getHttpstatus(), data.getErrorCode(), data.getReason(),
				(SfWcResponseAccessToken) data.getResponse());
		return true;
	}

	@Override
	protected String setUrl() {
		// Only this URL separates the refresh request from the plain access-token request.
		mUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
		return mUrl;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
}
