/*
 * Callback contract that hands back a request's outcome: an id, success flag, sub id, error code
 * and text, and the parsed SfWcResponseUploadMedia.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.callback;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseUploadMedia;

public interface ISfWcReqCbPostUploadMedia {
    boolean onReqRespond(int id, boolean isSuccess, int subid, int errCode,
                         String err, SfWcResponseUploadMedia data);
}
