/*
 * Holds one request manager, one HTTP manager and one token manager for the proxy. All three are
 * built when the object is constructed and are handed out by getters, and SfSpErrorCode reaches
 * the token manager through the application's instance.
 */
package com.caltevan.global.floatingmsgproxy.net.sp;

import android.content.Context;
import android.os.Handler;

import com.caltevan.global.floatingmsgproxy.net.http.SfHttpMgr;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestMgr;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenMgr;

public class SfSvcMgr {

    /**
     * The request manager already exists from its field initializer when initialize() is called
     * here.
     */
    public SfSvcMgr(Context svcMgrContext) {
        mRequestMgr.initialize();
        mHttpMgr = new SfHttpMgr();
        mSfTokenMgr = new SfTokenMgr();
    }

    public Handler getRequestMgrHandler() {
        return mRequestMgr.getRequestMgrHandle();
    }

    public SfHttpMgr getHttpMgr() {
        return mHttpMgr;
    }

    public SfTokenMgr getTokenMgr() {
        return mSfTokenMgr;
    }

    private SfRequestMgr mRequestMgr = new SfRequestMgr();
    private SfHttpMgr mHttpMgr;
    private SfTokenMgr mSfTokenMgr;
}
