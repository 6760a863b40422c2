/*
 * Callback through which an access-token request reports success, HTTP status, error code, reason
 * and the parsed token response.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.callback;

import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseAccessToken;

public interface ISfReqCbGetAccessToken {
    
    abstract public boolean onReqRespond(int reqID, boolean bSuccess, int httpStatus, 
            int errorCode, String reason, SfResponseAccessToken response);
}
