/*
 * Builds and handles the GET request that fetches an open or public access token through the
 * gateway. The type field picks one of three query sets. The values come from the open and public
 * tokens taken from the service manager's token manager at construction. compose writes the
 * parameters into mReqParams and builds the URL; parse classifies the body through the base class
 * before SfParserAccessToken reads it; respond forwards the result to onReqRespond.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.http.SfHttpRequest;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestResult;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.callback.ISfReqCbGetAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.parser.SfParserAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseAccessToken;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcPublic;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenType;
import com.caltevan.global.floatingmsgproxy.net.util.SfComposerUtils;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public class SfReqAccessToken extends SfXgReqBase implements
        ISfReqCbGetAccessToken {
    /**
     * Open-token requests, by code and by refresh, share command 2; the public-token request uses
     * 4.
     */
    private final String GET_OPEN_TOKEN_CMD_ID = "2";
    private final String GET_PUBLIC_TOKEN_CMD_ID = "4";
    protected String mHttpMethod = "GET";
    /**
     * Created once per request object. compose puts its keys here, so keys already present from
     * composeMore or an earlier compose stay in the query unless overwritten.
     */
    protected Bundle mReqParams;

    private final String REFRESH_OPEN_TOKEN_TYPE = "refresh_token";
    protected SfTokenWcOpen mTokenWcOpen;
    protected SfTokenWcPublic mTokenWcPublic;
    /**
     * Chooses the query in compose from 0, 1 or 2; any other value makes compose return null.
     */
    protected int type;

    public SfReqAccessToken(SfSvcMgr svcMgr) {
        // Category 2 with type 0, so compose asks for the open token by code.
        this(svcMgr, 2);
        this.type = 0;
    }

    /**
     * The same type is given to the base class and kept for compose. Both tokens are read from the
     * token manager now, so compose uses these instances rather than fetching them again.
     */
    public SfReqAccessToken(SfSvcMgr svcMgr, int type) {
        super(svcMgr, type);
        mReqParams = new Bundle();
        mTokenWcOpen = (SfTokenWcOpen) mSvcMgr.getTokenMgr().getToken(SfTokenType.TYPE_WECHAT_OPEN);
        mTokenWcPublic = (SfTokenWcPublic) mSvcMgr.getTokenMgr().getToken(SfTokenType.TYPE_WECHAT_PUBLIC);
        this.type = type;
    }

    protected String setUrl() {
        return null;
    }

    protected void composeMore() {
    }

    protected SfHttpRequest compose() {
        SfHttpRequest request = null;
        Log.i("ProxyApplication", "<SfReqAccessToken> compose()");
        String url = "https://msg-gateway.example/Samsung/AirMsg";
        // composeMore runs before the type-specific keys, so any key it adds with the same name is
        // overwritten by putString below.
        composeMore();
        // 0: open token by code, 1: refresh open token, 2: public token
        if (type == 0) {
            mReqParams.putString("CmdID", GET_OPEN_TOKEN_CMD_ID);
            mReqParams.putString("AppID", mTokenWcOpen.getAppId());
            mReqParams.putString("code", mTokenWcOpen.getCode());
        } else if (type == 1) {
            mReqParams.putString("CmdID", GET_OPEN_TOKEN_CMD_ID);
            mReqParams.putString("AppID", mTokenWcOpen.getAppId());
            mReqParams.putString("grant_type", REFRESH_OPEN_TOKEN_TYPE);
            mReqParams.putString("refresh_token", mTokenWcOpen.getRefreshToken());
        } else if (type == 2) {
            mReqParams.putString("CmdID", GET_PUBLIC_TOKEN_CMD_ID);
            mReqParams.putString("AppID", mTokenWcPublic.getAppId());
            mReqParams.putString("Time", mTokenWcPublic.getTimeStamp());
            Log.d("ProxyApplication", "Public access token TimeStamp = "+mTokenWcPublic.getTimeStamp());
        } else {
            return null;
        }
        // The query string is appended directly to the base URL and the request is built with a
        // null body, so every argument travels in the GET URL.
        String qs = SfComposerUtils.createQueryString(mReqParams);
        mHeaderParams.putString("Accept-Charset", "UTF-8");
        request = new SfHttpRequest(mReqID, mHttpMethod, url + qs, mHeaderParams, null);
        return request;
    }

    protected SfSpResponse parse(String content) {
        Log.v("ProxyApplication", "<SfReqAccessToken> parse()");
        SfSpResponse response = null;
        SfSpResponseError responseError = (SfSpResponseError) super.parse(content);
        // The body is classified first. A null or error body is returned as that error and never
        // parsed.
        if (responseError.getParseType() == SfSpErrorCode.Parse.PARSE_ERROR) {
            response = responseError;
        } else {
            // SfParserAccessToken returns null for an empty body or invalid JSON, so response can
            // be null here.
            response = SfParserAccessToken.parse(content);
        }
        return response;
    }

    /**
     * onReqRespond's return value is ignored and true is always returned. The stored response is
     * cast to SfResponseAccessToken, so it must be that type or null.
     */
    protected boolean respond(final SfRequestResult result) {
        Log.v("ProxyApplication", "<SfReqAccessToken> parse()");
        onReqRespond(mReqID, result.isSuccess(), result.getHttpstatus(),
                result.getErrorCode(), result.getReason(),
                (SfResponseAccessToken) result.getResponse());
        return true;
    }

    /**
     * Receives the result forwarded by respond; here it does nothing and returns false.
     */
    @Override
    public boolean onReqRespond(int nReqID, boolean bSuccess, int httpStatus,
            int nErrCode, String strError, SfResponseAccessToken response) {
        return false;
    }

    /**
     * Returns 0 for every status and response.
     */
    protected int check(int nHttpStatus, SfSpResponse resp) {
        return 0;
    }

    protected void restoreToken() {
    }

    @Override
    public String getUrl() {
        return null;
    }
}
