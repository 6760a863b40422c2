package com.caltevan.global.floatingmsgproxy.net.image;

/**
 * Lifecycle states of an ImageCacheRequest; value 1 is not used.
 */
public final class ImageCacheReqStatus {

	/**
	 * This request is invalid now.
	 */
	public static final int INVALID = -1;

	/**
	 * This request has no error, serial, etc
	 */
	public static final int NORMAL = 0;

	/**
	 * This request is waiting in queue to be sent
	 */
	public static final int WAIT_FOR_SEND = 2;

	/**
	 * This is identical request which is already send or waiting to be send
	 */
	public static final int ON_WAITING_IDENTICAL_REQ = 3;

	/**
	 * This request is ready, sending is going
	 */
	public static final int ON_SENDING = 4;
	/**
	 * Set while the HTTP result is being handled; RESPONSE_COMPLETED follows it.
	 */
	public static final int PROCESSING_RESPONSE = 5;
	public static final int RESPONSE_COMPLETED = 6;
}
