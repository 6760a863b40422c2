/*
 * Base response type whose only member is a shared log tag.
 */
package com.caltevan.global.floatingmsgproxy.net.sp;

public class SfSpResponse {

    public static final String TAG = "SfNetEngine";
}
