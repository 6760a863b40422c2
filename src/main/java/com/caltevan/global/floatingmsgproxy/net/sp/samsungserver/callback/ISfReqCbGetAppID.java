/*
 * Callback through which an app-ID request reports success, HTTP status, error code, reason and
 * the parsed app-ID response.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.callback;

import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseAppID;

public interface ISfReqCbGetAppID {

    abstract public boolean onReqRespond(int reqID, boolean bSuccess, int httpStatus, 
            int errorCode, String reason, SfResponseAppID response);
}
