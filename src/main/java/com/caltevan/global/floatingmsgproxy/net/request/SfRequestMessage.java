/*
 * Handler message codes that SfRequestMgr switches on. AbstractSfRequest posts REQUEST, RESPONSE,
 * REQUEST_TIMEOUT and REQUEST_NULL. CANCEL_BY_ID carries an Integer id in obj.
 */
package com.caltevan.global.floatingmsgproxy.net.request;

public class SfRequestMessage {

	public final static int MESSAGE_REQUEST = 20;
	public final static int MESSAGE_RESPONSE = 21;
	public final static int MESSAGE_REQUEST_TIMEOUT = 22;
	public final static int MESSAGE_REQUEST_NULL = 23;
	public final static int MESSAGE_REQUEST_CANCEL_BY_ID = 24;
	public final static int MESSAGE_REQUEST_CANCEL_ALL = 25;
	public final static int MESSAGE_REQUEST_NETWORK_DISCONNECT = 26;
	public final static int MESSAGE_REQUEST_NETWORK_CONNECT = 27;

}
