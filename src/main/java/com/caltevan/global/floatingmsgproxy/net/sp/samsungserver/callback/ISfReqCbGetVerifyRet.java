/*
 * Callback through which a verification request reports success, HTTP status, error code, reason
 * and the parsed verification response.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.callback;

import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseVerifyRet;

public interface ISfReqCbGetVerifyRet {
    
    abstract public boolean onReqRespond(int reqID, boolean bSuccess, int httpStatus,
            int errorCode, String reason, SfResponseVerifyRet response);
}
