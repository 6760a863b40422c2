/*
 * Integer token-type ids; SfTokenMgr loops from BEGIN to END inclusive, so each registered id must
 * fall in that range.
 */
package com.caltevan.global.floatingmsgproxy.net.token;

public final class SfTokenType 
{
	public static final int INVALID = -1;
	public static final int BEGIN			= 0; // 시작
	
    public static final int TYPE_WECHAT_OPEN	= 1;
    
    public static final int TYPE_WECHAT_PUBLIC	= 2;
	
	public static final int END				= 3; // 끝
}
