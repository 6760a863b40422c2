/*
 * Callback contract that hands back a request's outcome: an id, success flag, sub id, error code
 * and text, and the parsed SfWcResponseAccessToken.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.callback;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseAccessToken;

public interface ISfWcReqCbGetAccessToken {
    boolean onReqRespond(int id, boolean isSuccess, int subid, int errCode,
                         String err, SfWcResponseAccessToken data);
}
