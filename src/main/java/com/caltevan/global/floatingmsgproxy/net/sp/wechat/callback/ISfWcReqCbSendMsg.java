/*
 * Callback contract that hands back a request's outcome: an id, success flag, sub id, error code
 * and text, and the parsed SfWcResponseSendMsg.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.callback;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseSendMsg;

public interface ISfWcReqCbSendMsg {
    boolean onReqRespond(int id, boolean isSuccess, int subid, int errCode,
                         String err, SfWcResponseSendMsg data);
}
