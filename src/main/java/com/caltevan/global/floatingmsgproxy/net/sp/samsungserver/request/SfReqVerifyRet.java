/*
 * Builds and handles the GET request that asks the gateway for a verification result for a fixed
 * package name and signature. It keeps no type of its own: every compose sends command 3 with the
 * same two values, while the constructor's type goes only to the base class. parse and respond
 * follow the same path as the other gateway requests, using SfParserVerifyRet.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.http.SfHttpRequest;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestResult;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.callback.ISfReqCbGetVerifyRet;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.parser.SfParserVerifyRet;
import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseVerifyRet;
import com.caltevan.global.floatingmsgproxy.net.util.SfComposerUtils;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public class SfReqVerifyRet extends SfXgReqBase implements
        ISfReqCbGetVerifyRet {
    private final String GET_VERIFY_RET_CMD_ID = "3";
    private final String PACKAGE_NAME = "com.tencent.mm";
    private final String APP_SIGNATURE = "YOUR_APP_SIGNATURE";
    protected String mHttpMethod = "GET";
    protected SfSvcMgr mgr;
    protected Bundle mReqParams;

    /**
     * Passes 2 to the base class; the value does not affect the query.
     */
    public SfReqVerifyRet(SfSvcMgr svcMgr) {
        super(svcMgr, 2);
        mReqParams = new Bundle();
    }

    /**
     * type is only handed to the base class, and compose ignores it.
     */
    public SfReqVerifyRet(SfSvcMgr svcMgr, int type) {
        super(svcMgr, type);
        mReqParams = new Bundle();
    }

    protected String setUrl() {
        return null;
    }

    protected void composeMore() {
    }

    protected SfHttpRequest compose() {
        Log.i("ProxyApplication", "<SfReqRet> compose()");
        String url = "https://msg-gateway.example/Samsung/AirMsg";
        composeMore();
        // The keys are rewritten on each compose, so calling it again gives the same query plus
        // anything composeMore put in the bundle.
        mReqParams.putString("CmdID", GET_VERIFY_RET_CMD_ID);
        mReqParams.putString("PkgName", PACKAGE_NAME);
        mReqParams.putString("Signature", APP_SIGNATURE);
        String qs = SfComposerUtils.createQueryString(mReqParams);
        mHeaderParams.putString("Accept-Charset", "UTF-8");
        return new SfHttpRequest(mReqID, mHttpMethod, url + qs, mHeaderParams, null);
    }

    protected SfSpResponse parse(String content) {
        SfSpResponse response = null;
        Log.v("ProxyApplication", "<SfReqRet> parse()");
        SfSpResponseError responseError = (SfSpResponseError) super.parse(content);
        // A null or error body is returned as that error without reading it further.
        if (responseError.getParseType() == SfSpErrorCode.Parse.PARSE_ERROR) {
            response = responseError;
        } else {
            // An empty or invalid body comes back as null. A body whose Samsung key is missing
            // comes back as a response with errcode 1.
            response = SfParserVerifyRet.parse(content);
        }
        return response;
    }

    /**
     * Forwards the result with the response cast to SfResponseVerifyRet, ignores onReqRespond's
     * answer and always returns true.
     */
    protected boolean respond(final SfRequestResult result) {
        Log.v("ProxyApplication", "<SfReqRet> parse()");
        onReqRespond(mReqID,
                result.isSuccess(),
                result.getHttpstatus(),
                result.getErrorCode(),
                result.getReason(),
                (SfResponseVerifyRet) result
                        .getResponse());
        return true;
    }

    /**
     * Returns false without using the result.
     */
    @Override
    public boolean onReqRespond(int nReqID, boolean bSuccess, int httpStatus,
            int nErrCode, String strError, SfResponseVerifyRet response) {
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
