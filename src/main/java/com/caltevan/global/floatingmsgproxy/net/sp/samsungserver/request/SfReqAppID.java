/*
 * Builds and handles the GET request that asks the gateway for an app ID. The type field selects
 * which source package name is sent alongside the fixed destination name and command 1. parse
 * classifies the body through the base class and SfParserAppID, and respond forwards the result to
 * onReqRespond.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.http.SfHttpRequest;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestResult;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.callback.ISfReqCbGetAppID;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.parser.SfParserAppID;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseAppID;
import com.caltevan.global.floatingmsgproxy.net.util.SfComposerUtils;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public class SfReqAppID extends SfXgReqBase implements
        ISfReqCbGetAppID {
    /**
     * Command 1 is sent for both types, together with the same destination name; only the source
     * name differs.
     */
    private final String GET_APPID_CMD_ID = "1";
    private final String DST_NAME = "com.tencent.mm";
    private final String SRC_NAME_MAIN = "com.caltevan.airmessage";
    private final String SRC_NAME_PROXY = "com.caltevan.global.floatingmsgproxy";
    protected String mHttpMethod = "GET";
    protected SfSvcMgr mgr;
    protected Bundle mReqParams;

    protected int type;

    /**
     * The type field is not assigned here, so it keeps its default of 0. This means compose sends
     * the main app's source name, matching the 0 given to the base class.
     */
    public SfReqAppID(SfSvcMgr svcMgr) {
        super(svcMgr, 0);
        mReqParams = new Bundle();
    }

    /**
     * Type 1 sends the proxy's own package as the source name. Any type other than 0 or 1 makes
     * compose return null.
     */
    public SfReqAppID(SfSvcMgr svcMgr, int type) {
        super(svcMgr, type);
        mReqParams = new Bundle();
        this.type = type;
    }

    protected String setUrl() {
        return null;
    }

    protected void composeMore() {
    }

    protected SfHttpRequest compose() {
        SfHttpRequest request = null;
        Log.i("ProxyApplication", "<SfReqAppID> compose()");
        String url = "https://msg-gateway.example/Samsung/AirMsg";
        composeMore();
        // 0: app id for the main app, 1: app id for the proxy app
        if (type == 0) {
            mReqParams.putString("DstName", DST_NAME);
            mReqParams.putString("SrcName", SRC_NAME_MAIN);
            mReqParams.putString("CmdID", GET_APPID_CMD_ID);
        } else if (type == 1) {
            mReqParams.putString("DstName", DST_NAME);
            mReqParams.putString("SrcName", SRC_NAME_PROXY);
            mReqParams.putString("CmdID", GET_APPID_CMD_ID);
        } else {
            return null;
        }
        // The query is appended straight to the gateway URL, and the request is built with a null
        // body.
        String qs = SfComposerUtils.createQueryString(mReqParams);
        mHeaderParams.putString("Accept-Charset", "UTF-8");
        request = new SfHttpRequest(mReqID, mHttpMethod, url + qs, mHeaderParams, null);
        return request;
    }

    protected SfSpResponse parse(String content) {
        Log.v("ProxyApplication", "<SfReqAppID> parse()");
        SfSpResponse response = null;
        SfSpResponseError responseError = (SfSpResponseError) super.parse(content);
        // If the body is null or an error body, it is not parsed further and that error is
        // returned.
        if (responseError.getParseType() == SfSpErrorCode.Parse.PARSE_ERROR) {
            response = responseError;
        } else {
            // SfParserAppID returns null for an empty or invalid body, so response can be null
            // here.
            response = SfParserAppID.parse(content);
        }
        return response;
    }

    /**
     * Ignores onReqRespond's return and always returns true. The stored response must be an
     * SfResponseAppID or null for the cast to succeed.
     */
    protected boolean respond(final SfRequestResult result) {
        Log.v("ProxyApplication", "<SfReqAppID> parse()");
        onReqRespond(mReqID, result.isSuccess(), result.getHttpstatus(),
                result.getErrorCode(), result.getReason(),
                (SfResponseAppID) result.getResponse());
        return true;
    }

    /**
     * Returns false without acting on the result.
     */
    @Override
    public boolean onReqRespond(int nReqID, boolean bSuccess, int httpStatus,
            int nErrCode, String strError, SfResponseAppID response) {
        return false;
    }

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
