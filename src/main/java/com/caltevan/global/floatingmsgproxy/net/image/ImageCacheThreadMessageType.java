/*
 * Message codes: 0 and 1 go to the service handler, 2 and 3 to the HTTP manager thread.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

public final class ImageCacheThreadMessageType
{
	public static final int PROCESS_REQUEST		= 0;
	public static final int PROCESS_RESPONSE	= 1;
	public static final int PROCESS_HTTP_REQUEST	= 2;
	public static final int PROCESS_HTTP_RESPONSE	= 3;
	
	//For TEST
	public static final int PROCESS_TEST		= 99;
}
