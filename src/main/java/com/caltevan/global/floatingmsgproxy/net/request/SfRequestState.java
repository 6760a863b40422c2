/*
 * Request lifecycle: INIT at construction, READY when queued, SENT on dispatch, RECEIVED on
 * response, FINISHED once reported.
 */
package com.caltevan.global.floatingmsgproxy.net.request;

public class SfRequestState {
	public final static int STATE_INIT 				= 0 ;
	public final static int STATE_READY 			= 1 ;
	public final static int STATE_SENT 				= 2 ;
	public final static int STATE_RECEIVED 			= 3 ;
	public final static int STATE_FINISHED 			= 4 ;
}
